/*
 * Collects integer ids and converts them to and from a hex string where each digit covers four
 * consecutive ids, highest bit first; add tracks the lowest and highest id.
 */
package com.telrenix.common.util;

import java.util.ArrayList;

public class UDBitMask {
    ArrayList<Integer> idList = new ArrayList<Integer> ();
    int idMax = 0;
    int idMin = -1;
    
    public void clear() {
        idMin = -1;
        idMax = 0;
        idList.clear();
    }
    
    public void add(int id) {
        if (idMin == -1 || id < idMin)
            idMin = id;
        
        if (id > idMax)
            idMax = id;
        
        idList.add(new Integer(id));
    }
    
    public ArrayList<Integer> getIdList() {
        return idList;
    }

    private char toChar(int b) {
        b &= 0xF; //lower 4 bits
        if (b < 10) return (char) ('0'+b);
        return (char) ('A'+b-10);
    }
    
    public int getFirstId() {
        return idMin;
    }
    
	public boolean parseReverseString(String revMask) {
		char[] chars = revMask.toUpperCase().toCharArray();
		int id=0;

		for (char ch : chars) {
			int v=0;

			if (ch >= 'A') {
				v = ch - 'A'+10;
			} else {
				v = ch - '0';
			}
			// Any character outside 0..F clears the whole mask.
			if (v<0 || v > 15) {
				clear();
				return false;
			}
			// Bits are read 8, 4, 2, 1, so 'A' yields ids 0 and 2; ids add to those already held.
			int bit = 8;
			for (int bit_mask=0;bit_mask<4;bit_mask++) {
				if ( (v & bit) != 0) {
					add(id);
				}
				bit >>=1;
				id++;
			}
		}

		return true;
	}
    
	public StringBuffer appendReverseString(StringBuffer sb) {
		// One byte per eight ids up to idMax; id 0 sets 0x80, writing 80, and an empty mask writes
		// 00.
		int[] bm = new int[1+idMax/8];
		int ix, bit;
		
		for (Integer id : idList) {
			ix = id.intValue() / 8;
			bit = id.intValue() % 8;
			bm[ix] |= 0x80 >> bit;
		}
		
		for (int b : bm) {
			sb.append(toChar(b>>4)).append(toChar(b));
		}
		return sb;
	}
	
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        return appendReverseString(sb).toString();
    }
}
