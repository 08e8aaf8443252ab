/*
 * Classifies device nodes by the character codes in their type string and the text of their
 * address, and converts between percent and 0–255 on-levels. The direct predicates reject a null
 * node or a type shorter than two chars, then test the first char (class type) and second char
 * (subtype). Composite checks such as isInsteonController, hasAssociatedDevices and
 * isSwitchedDevice combine the narrower ones. Addresses are space-separated hex tokens: the first
 * three form the device address and the fourth is the group, which getInsteonAddress and
 * getInsteonGroup split apart. getAssociatedDevices uses that split to gather the nodes on a proxy
 * device that share one device address.
 */
package com.torriren.insteon.client;

import com.telrenix.device.model.UDNode;
import com.telrenix.upnp.UDProxyDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.StringTokenizer;

public class InsteonOps {
	/**
	 * Thirty-two values in descending order, from 540.0 at index 0 down to 0.1 at index 31.
	 */
	static public double[] rampRates = new double[] {
		540.0,480.0,420.0,360.0,300.0,270.0,240.0,210.0, 
		180.0,150.0,120.0,90.0,60.0,47.0,43.0,38.5,34.0,32.0,
		30.0,28.0,26.0,23.5,21.5,19.0,8.5,6.5,4.5,2.0,0.5,
		0.3,0.2,0.1};
	
	static public int convertOnLevelToPercent(int onlevel) {
		// Multiplies by roughly 100/255 and rounds up, so any nonzero level gives at least 1
		// percent: 1 → 0.39 → 1, 128 → 50.2 → 51, 255 → 99.99999 → 100.
		int percent = (int)Math.ceil((onlevel)*0.39215686);
		return percent;
	}
	
	static public int convertOnLevelToPercent(String onlevel) {
		// Any parse failure, including a null or non-numeric string, yields 0, the same as an
		// on-level of 0.
		try {
			int level = Integer.parseInt(onlevel);
			return convertOnLevelToPercent(level);
		} catch (Exception e) {
			
		}
		return 0;
	}
	
	
	static public short convertPercentToOnLevel(int percent) {
		// Integer division truncates: 50 → 12750/100 = 127, and 100 → 255. Converting 127 back
		// gives 50, so 50 percent round-trips through both conversions.
		int onLevel = (percent*255)/100;
		return (short)onLevel;
	}
	
	static public String convertPercentToOnLevelString(int percent) {		
		return Integer.toString(convertPercentToOnLevel(percent));
	}

	static public boolean isToggleLinc(UDNode node) {
		// Each direct type predicate starts with this guard, so a missing node, a missing type or
		// a type shorter than two chars is never classified.
		if (node==null || node.type==null || node.type.length() < 2)
			return false;

		if ((node.type.charAt(0) == 1 && node.type.charAt(1) == 23) || 
			(node.type.charAt(0) == 2 && node.type.charAt(1) == 13))
			return true;
		
		return false;
	}
	
	static public boolean isIrrigationDevice(UDNode node) {
		if (node==null || node.type==null || node.type.length() < 2)
			return false;

		if (node.type.charAt(0) == 4 )	// class type 4					
			return true;
		
		return false;
	}
	
	
	static public boolean isIODevice(UDNode node) {
		if (node==null || node.type==null || node.type.length() < 2)
			return false;

		if (node.type.charAt(0) == 7 )	// class type 7
			return true;
		
		return false;
	}
	
	
	static public boolean isClimateControlDevice(UDNode node) {
		if (node==null || node.type==null || node.type.length() < 2)
			return false;

		if (node.type.charAt(0) == 5 )	// class type 5	CCD
			return true;
		
		return false;
	}
	
	static public boolean isLightDevice(UDNode node) {
		if (node==null || node.type==null || node.type.length() < 2)
			return false;

		if (node.type.charAt(0) == 1 || // class type dimmable device 					
			node.type.charAt(0) == 2)	// class type switched device		
			return true;
		
		return false;
	}
	
	
	static public boolean isCompanion(UDNode node) {
		if (node==null || node.type==null || node.type.length() < 2)
			return false;

		if ((node.type.charAt(0) == 1 && node.type.charAt(1) == 24) || 
			(node.type.charAt(0) == 2 && node.type.charAt(1) == 18))
			return true;
		
		return false;
	}

    static public boolean isSwitchLinc(UDNode node) {
    	if (node==null || node.type==null || node.type.length() < 2)
    		return false;

    	if ((node.type.charAt(0) == 1 && node.type.charAt(1) == 01) || 
            node.type.charAt(1) == 04 ||
            node.type.charAt(1) == 24 ||
    			(node.type.charAt(0) == 2 && node.type.charAt(1) == 10) || 
    			node.type.charAt(1) == 14 ||
    			node.type.charAt(1) == 18)
    			return true;
    	
		return false;
    }
    
    
    static public boolean isKPLTimer(UDNode node) {
    	if (node==null || node.type==null || node.type.length() < 2)
    		return false;

    	// Subtype 5 in either class 1 or class 2; isKeypadLinc also accepts every node that passes
    	// here.
    	if ((node.type.charAt(0) == 2 || node.type.charAt(0) == 1)&& 
    		node.type.charAt(1) ==5)
    			return true;
    	
    	return false;
    }
    
    static public boolean isIconSwitchDimmer(UDNode node) {
    	if (node==null || node.type==null || node.type.length() < 2)
    		return false;

    	if ((node.type.charAt(0) == 1 && node.type.charAt(1) == 03)) 	
    			return true;
    	
    	return false;
    }

    
    static public boolean isIconOnOffSwitch(UDNode node) {
    	if (node==null || node.type==null || node.type.length() < 2)
    		return false;

    	if ((node.type.charAt(0) == 2 && node.type.charAt(1) == 11))
    			return true;
    	
    	return false;
    }
    
        
    static public boolean isKeypadLincRelay(UDNode node) {
    	if (node==null || node.type==null || node.type.length() < 2)
    		return false;

    	if ((node.type.charAt(0) == 2 && node.type.charAt(1) == 15))
    			return true;
    	
    	return false;
    }
    
    
    static public boolean isKeypadLinc(UDNode node) {
    	if (node==null || node.type==null || node.type.length() < 2)
    		return false;

    	// Class 1 with subtype 9 or 12, plus every node accepted by isKeypadLincRelay or
    	// isKPLTimer.
    	if ((node.type.charAt(0) == 1 && (node.type.charAt(1) == 9 ||  node.type.charAt(1) == 12)) ||  isKeypadLincRelay(node) ||
    		isKPLTimer(node))
    			return true;
    	
    	return false;
    }    
    
    
    static public boolean isKeypadLincV2(UDNode node){
    	if (!isKeypadLinc(node)) return false;
    	// Relay models always pass; other keypads pass only when the third type char is 0x2A or
    	// higher.
    	if ( (!isKeypadLincRelay(node)) && (node.type.charAt(2) < 0x2A)) return false;
    	return true;
    }
    
    
    static public boolean isSwitchedDevice(UDNode node) {
    	if (node==null || node.type==null || node.type.length() < 2)
    		return false;
    	// Any class 2 node counts, while an IO node counts only when its group marks it as an
    	// output, that is, a group below 9.
    	if ((node.type.charAt(0) == 2)) // all switches
 			return true; 
    	
    	if (isIODevice(node) && isIOOutput(node))
	      		return true;    
    	
    	return false;
    }

    
    static public boolean isControLinc(UDNode node) {
    	if (node==null || node.type==null || node.type.length() < 2)
    		return false;

    	// The octal literals 00 and 05 equal 0 and 5. Every node that isInsteonBridge accepts is
    	// also reported here.
    	if ((node.type.charAt(0) == 0 && (node.type.charAt(1) == 00 || node.type.charAt(1) == 05))
    		|| isInsteonBridge(node)) 
    			return true;
    	
    	return false;
    }

    
    
    static public boolean isRemoteLinc(UDNode node) {
    	if (node==null || node.type==null || node.type.length() < 2)
    		return false;

    	if ((node.type.charAt(0) == 0 && node.type.charAt(1) == 05))
    			return true;
    	
    	return false;
    }    
  
    
   static public boolean isiIRLinc(UDNode node) {
    	if (node==null || node.type==null || node.type.length() < 2)
    		return false;

    	if ((node.type.charAt(0) == 3 && node.type.charAt(1) == 06))
    			return true;
    	
    	return false;
    }    
    
   
   static public boolean isInsteonBridge(UDNode node) {
   	if (node==null || node.type==null || node.type.length() < 2)
   		return false;

   	char t = node.type.charAt(0);
   	char st = node.type.charAt(1);
   	// All of class 3, plus class 7 subtypes 5 and 6. Class 7 is the class isIODevice tests, so
   	// those two subtypes are both bridges and IO devices.
   	if (t== 3 || (t == 7 && (st == 0x05 || st == 0x06)))
   			return true;
   	
   	return false;
   }
   
   static public boolean isEZSwitch(UDNode node) {
   	if (node==null || node.type==null || node.type.length() < 2)
   		return false;

   	char t = node.type.charAt(0);
   	char st = node.type.charAt(1);
   	if (t== 2 && st == 0x11) 
   			return true;
   	
   	return false;
   }
   
   static public boolean isMotionSensor(UDNode node) {
   	if (node==null || node.type==null || node.type.length() < 2)
   		return false;

   	char t = node.type.charAt(0);
   	char st = node.type.charAt(1);
   	if (t== 0x10 && st == 0) 
   			return true;
   	
   	return false;
   }
   
   static public boolean isTimerLinc(UDNode node) {
   		if (node==null || node.type==null || node.type.length() < 2)
   			return false;

   		char t = node.type.charAt(0);
   		char st = node.type.charAt(1);
   		if (t== 2 && st == 7) 
 				return true;
   	
    	return false;
    }
   
   
   static public boolean isInsteonController(UDNode node) {
	   // For keypad timers only the node whose address ends in "1" is a controller. Button nodes
	   // return false here before the general list is consulted.
	   if (isKPLTimer(node)) {
		   return !isKeypadLincButton(node);
	   }
	   // Through isIOInput, only IO nodes at group 9 or above count as controllers.
	   if (isKeypadLinc(node) || isSwitchLinc(node) ||
			   isToggleLinc(node)||
			   isControLinc(node) || isKPLTimer(node) || isIconSwitchDimmer(node) 
		   || isIconOnOffSwitch(node) || isInsteonBridge(node) || isEZSwitch(node) || isIOInput(node) || isMotionSensor(node) || isTimerLinc(node))
		   return true;
	   
	   return false;
   }   
   
   static public boolean isKeypadLincButton(UDNode node) {
       if (isKeypadLinc(node)) {
    	   // The address is compared as text, so the node whose address ends in "1" is not a
    	   // button and every other keypad node is. node.address must be non-null here.
    	   return !(node.address.endsWith("1"));
    		   
       }
	   return false;
   }     
   
   
   
   static public boolean hasAssociatedDevices(UDNode node) {
	   // getAssociatedDevices searches for sibling nodes only for these types; for any other node
	   // it returns the node alone.
	   if (isKeypadLinc(node) || isIrrigationController(node) || isControLinc(node) || isIOController(node) ||
		   isInsteonBridge(node) || isMotionSensor(node)) 
		   return true;
	   
	   return false;
   }   
   
   static public boolean isIrrigationController(UDNode node) {
	   if (! isIrrigationDevice(node) ) 
		   return false;
	   
       // The node whose address text ends in "1" is the controller; isIrrigationValves is its
       // exact complement among irrigation nodes.
       return node.address.endsWith("1");
   }    
   
   static public boolean isIrrigationValves(UDNode node) {
	   if (! isIrrigationDevice(node) ) 
		   return false;
	   
       return !node.address.endsWith("1");
   } 
   
   static public boolean isIOController(UDNode node) {
	   if (! isIODevice(node) ) 
		   return false;
	   
	   if (isEZIO6I(node) )  // the controller node of an EZIO6I is group 9
		   return node.address.endsWith("9");
	   
       return node.address.endsWith("1");
   }    
   
   
   static public boolean isEZIO2(UDNode node) {
	   if (! isIODevice(node) ) 
		   return false;

	   char stype = node.type.charAt(1);
	   if (stype ==0x3)
		   return true;
	   
	   return false;
   }
   
   static public boolean isEZIO8(UDNode node) {
	   if (! isIODevice(node) ) 
		   return false;
	   
	   char stype = node.type.charAt(1);
	   // Two subtypes, 2 and 4, both count as EZIO8.
	   if (stype == 0x4 || stype == 0x2)
		   return true;
	   
	   return false;
   }
   
   
   static public boolean isEZIO6I(UDNode node) {
	   if (! isIODevice(node) ) 
		   return false;
	   
	   char stype = node.type.charAt(1);
	   if (stype == 0x7) 
		   return true;
	   
	   return false;
   }
   
   static public boolean isEZIO4O(UDNode node) {
	   if (! isIODevice(node) ) 
		   return false;
	   
	   char stype = node.type.charAt(1);
	   if (stype == 0x8) 
		   return true;
	   
	   return false;
   }
   
   static public int getNumIOInputs(UDNode node) {
	   if (! isIODevice(node) ) 
		   return 0;
	   
	   // The subtype checks are mutually exclusive, so their order does not change the result.
	   // Other IO subtypes, EZIO4O among them, report 0 inputs.
	   if (isEZIO8(node))
		   return 7;
	   
	   if (isEZIO2(node))
		   return 2;	
	  
	   if (isEZIO6I(node))
		   return 6;	
	   
	   return 0;
   }

   
   static public int getNumIOOutputs(UDNode node) {
	   if (! isIODevice(node) ) 
		   return 0;
	   
	   // EZIO6I falls through to 0 outputs, so isIOOutput is false for all of its nodes.
	   if (isEZIO8(node))
		   return 8;
	   
	   if (isEZIO2(node))
		   return 2;	
	  
	   if (isEZIO4O(node))
		   return 4;	
	   
	   return 0;
   }

   static public boolean isIOOutput(UDNode node) {
	   if (! isIODevice(node) ) 
		   return false;
	   
	   int num_outputs = getNumIOOutputs(node);
	   // Devices without outputs are rejected before the address is parsed.
	   if (num_outputs == 0) return false;
	   // group >= 9 is an input
	   String group = InsteonOps.getInsteonGroup(node.address);	   
	   if (group == null) return false;
	   // The group token is read as hex: "8" → 8 is an output, while "A" → 10 is not. A group
	   // token that is not valid hex makes parseInt throw NumberFormatException to the caller.
	   if (Integer.parseInt(group, 16) < 9) return true;
	   return false;
   }
   
   static public boolean isIOInput(UDNode node) {
	   if (! isIODevice(node) ) 
		   return false;
	   
	   int num_inputs = getNumIOInputs(node);
	   if (num_inputs == 0) return false;
	   // group >= 9 is an input
	   String group = InsteonOps.getInsteonGroup(node.address);	   
	   if (group == null) return false;
	   // Mirror of isIOOutput: a hex group of 9 or more, e.g. "9" or "C", is an input.
	   if (Integer.parseInt(group, 16) >= 9) return true;
	   return false;
   }
   
   static public boolean isIOAnalogInput(UDNode node) {
	   if (! isIODevice(node) ) 
		   return false;
	   
	   int num_inputs = getNumIOInputs(node);
	   if (num_inputs == 0) return false;
	   // group >= 9 is an input
	   String group = InsteonOps.getInsteonGroup(node.address);	   
	   if (group == null) return false;
	   
	   int num = Integer.parseInt(group, 16);
	   // Analog inputs sit at fixed groups: 10–11 (hex A–B) on an EZIO2 and 13–15 (hex D–F) on an
	   // EZIO8. EZIO6I nodes pass the input-count check but are never analog.
	   if (isEZIO2(node)) {
		   if (num == 10 || num == 11) return true;
		   return false;
	   } else 
	   if (isEZIO8(node)) {
		   if (num >= 13 && num <= 15) return true;
		   return false;
	   }
	   
	   return false;
   }
   
   static public String getInsteonAddress(String address, boolean extended) {		
		// Rejoins the first three tokens (four when extended) with dots and left-pads each
		// device-address token below hex 10 with one zero. The fourth, group, token is kept as is.
		// Example: "1A 2B 3 9" gives "1A.2B.03", or "1A.2B.03.9" when extended.
		StringTokenizer tk = new StringTokenizer(address, " ");				
		StringBuffer out = new StringBuffer();
		
		for (int index=0; tk.hasMoreTokens() && index <= (extended?3:2); index++) {
			String next = tk.nextToken();
			if (index <= (extended?3:2)) {
				try {
					if (!extended || index != 3) {
						if (Integer.parseInt(next, 16) < 16)
							next = "0"+next;
					}
				} catch (Exception e) {
					// A token that is not hex is printed to stderr and appended unpadded, and the
					// conversion carries on.
					e.printStackTrace();
				}
			}
			out.append(next);
			
			// A dot follows every token except the last expected one, so an address with too few
			// tokens ends in a dot, e.g. "1A 2B" → "1A.2B.".
			if (index != (extended?3:2))
				out.append(".");
		}
		return out.toString();
	}
		
	static public String getInsteonGroup(String address) {		
		// Discards the first three tokens and returns the fourth, e.g. "1A 2B 3 9" → "9". It
		// returns null when the address has three tokens or fewer.
		StringTokenizer tk = new StringTokenizer(address, " ");		
		for (int index=0; tk.hasMoreTokens() && index <= 2; index++) {
			tk.nextToken();
		}
		
		String group = tk.hasMoreTokens() ? tk.nextToken() : null;
		return group;
	}

	static public ArrayList<UDNode> getAssociatedDevices( UDNode node, UDProxyDevice device) {
		ArrayList<UDNode> devs = new ArrayList<UDNode>();
		// The node itself is added first, but the final sort by UDNode's natural ordering decides
		// its position. With no device or no siblings, the list holds just this node.
		devs.add(node);
		if (!hasAssociatedDevices(node)) {			
			return devs;
		}
		if (device==null) return devs;
		
		// Siblings are nodes whose three-token device address matches this node's, whatever their
		// group.
		String button_address = getInsteonAddress(node.address, false);					
		for (Enumeration<UDNode> e = device.nodes.elements(); e.hasMoreElements();) {
			UDNode but = e.nextElement();
			// Skips the node itself so it is not added twice.
			if (but.address.equals(node.address)) continue;
			String b_address = getInsteonAddress(but.address, false);
			if (b_address.equals(button_address)) {
				devs.add(but);
			}
		}
		// need to sort
		Collections.sort(devs);
		return devs;
	}
}
