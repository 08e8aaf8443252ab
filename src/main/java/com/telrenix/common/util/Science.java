/*
 * Converts whole-number units with integer arithmetic, truncating fractions, and maps values to
 * and from a 30000-offset scale in steps of 100.
 */
package com.telrenix.common.util;

public class Science {
	public static int toFahrenheit(int celcius) {
		// Integer division truncates: 21 gives 189/5 = 37, then 69.
		return (celcius * 9)/5 + 32;
	}

	public static int toMPH(int kph) {
		return (int)(kph * 0.621371192);
	}

	public static int toMillibar(int pascal) {
		return pascal/100;
	}
	public static int toISYNumber(int num) {
		return 30000 + num*100;
	}
	public static float fromISYNumber(int num) {
		return (num-30000)/100f;
	}
	public static String toISYNumberString(int num) {
		return Integer.toString(toISYNumber(num));
	}
}
