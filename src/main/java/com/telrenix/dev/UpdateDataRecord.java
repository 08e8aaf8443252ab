/*
 * Holds one update-protocol record: a 4-byte key, packet type, action, two extra bytes, three
 * 32-bit fields and optional data, and converts it to and from datagram bytes. One constructor
 * starts an outgoing request with only the key and type set, while the other parses received
 * bytes. `getPacket` serializes a 20-byte header followed by the data, and `send` addresses and
 * transmits that packet.
 */
package com.telrenix.dev;

import com.telrenix.common.util.NumberOps;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UpdateDataRecord {
	byte dwIdKey[] = new byte[4];
	byte bNetBurnerPktType;
	byte bAction;
	byte bExtra1;
	byte bExtra2;
	int  Random_Record_Num;
	int	 dwThisAddr;
	int  dwThisLen;
	byte bData[];

	public UpdateDataRecord (byte type) {
		this.dwIdKey = NumberOps.longToIntBytes(UDDevice.VERIFY_FROM_PC_TO_NDK);
		this.bNetBurnerPktType = type;
		this.bData = null;
	}

	/**
	 * Needs at least 24 bytes: the 20-byte header plus 4 skipped bytes. Data then runs up to the
	 * first zero byte, index 1024 or the end; for example, 1,2,3,0 at offset 24 gives 3 data
	 * bytes. Empty data leaves `bData` null.
	 */
	public UpdateDataRecord (byte data[]) {
		int i=0, k=0;

		for (k=0; k<4;k++) {
			this.dwIdKey[k] = data[i++];
		}

		this.bNetBurnerPktType = data[i++];
		this.bAction = data[i++];
		this.bExtra1 = data[i++];
		this.bExtra2 = data[i++];

		byte temp[] = new byte[4];

		for (k=0; k<4;k++) {
			temp[k] = data[i++];
		}
		this.Random_Record_Num = NumberOps.fourBytesToLong(temp, false);

		for (k=0; k<4;k++) {
			temp[k] = data[i++];
		}
		this.dwThisAddr = NumberOps.fourBytesToLong(temp, false);

		for (k=0; k<4;k++) {
			temp[k] = data[i++];
		}
		this.dwThisLen = NumberOps.fourBytesToLong(temp, false);

		int j=0;
		i += 4; // skip padding..

		for (j=i; j<1024 && j<data.length; j++) {
			if (data[j] == 0) 
				break;
		}

		if (j-i == 0)
			return;

		int len = j-i;

		this.bData = new byte[len];

		for (int w=0; w<len; w++) {
			this.bData[w] = data[i++];
		}
	}


	public DatagramPacket getPacket() {
		// A missing payload becomes 4 zero bytes stored in the field, so a request built from a
		// type alone serializes to 24 bytes.
		if (this.bData == null) {
			this.bData = new byte[4];
		}
		byte[] rec = new byte[20 + this.bData.length];
		int i=0;
		int k = 0;

		for (k=0; k<4;k++) {
			rec[i++] = this.dwIdKey[k];
		}
		rec[i++] = this.bNetBurnerPktType;
		rec[i++] = this.bAction;
		rec[i++] = this.bExtra1;
		rec[i++] = this.bExtra2;
		byte temp[] = NumberOps.longToIntBytes(this.Random_Record_Num);
		for (k=0; k<4;k++) {
			rec[i++] = temp[k];
		}

		temp = NumberOps.longToIntBytes(this.dwThisAddr);
		for (k=0; k<4;k++) {
			rec[i++] = temp[k];
		}
		temp = NumberOps.longToIntBytes(this.dwThisLen);
		for (k=0; k<4;k++) {
			rec[i++] = temp[k];
		}

		for (k=0; k<bData.length; k++) {
			rec[i++] = this.bData[k];
		}

		return new DatagramPacket(rec, rec.length);
	}

	/**
	 * Returns false instead of throwing when the send fails.
	 */
	public boolean send(DatagramSocket s, InetAddress toIP, int toPort) {
		DatagramPacket pkt = getPacket();
		pkt.setAddress(toIP);
		pkt.setPort(toPort);
		try {
			s.send(pkt);
			return true;
		} catch (Exception e) {}

		return false;
	}
}
