/*
 * Parses durations such as "15m". convertServerTimeType reads the unit from the last character and
 * getTime reads the leading number. convertTimeValue combines the two into milliseconds, and
 * hasExpired tests those against the clock.
 */
package de.pelnotro.simpleauth;

public class ServerTime {
	
	public static ServerTime getNewInstance() {
		return new ServerTime();
	}
	
	public enum ServerTimeType {
		MINUTES,
		HOURS,
		DAYS,
		UNSUPPORTED_VALUE
	}
	
	public ServerTimeType convertServerTimeType(String input) {
		if(input.endsWith("m")) {
			return ServerTimeType.MINUTES;
		} else if(input.endsWith("h")) {
			return ServerTimeType.HOURS;
		} else if(input.endsWith("d")) {
			return ServerTimeType.DAYS;
		} else {
			return ServerTimeType.UNSUPPORTED_VALUE;
		}
	}
	
	public int getTime(String input) {
		// "15m" splits into "1", "5", "m"; the digits accumulate until "m", and the result is 15.
		// "m15" returns -1 at once, and an all-digit "15" falls through to the -1 after the loop.
		String[] chars = input.split("");
		String temp = "";

		// collect the leading digits up to the unit suffix
		for(int i = 0; i < input.length(); i++) {

			try {
				Integer.parseInt(chars[i]);
				temp = temp + chars[i];
			} catch(NumberFormatException e) {
				if(!temp.equals("")) {
					return Integer.parseInt(temp);
				} else {
					return -1;
				}
			}
		}
		return -1;
	}
	
	public long convertTimeValue(int time, ServerTimeType type) {
		
		switch(type.toString()) {
		
		case "MINUTES":
			// Casting to long before multiplying keeps large values exact: 30 days gives
			// 2,592,000,000 ms, which is beyond the int range.
			return (long) time * 60 * 1000;
			
		case "HOURS":
			return (long) time * 60 * 60 * 1000;
			
		case "DAYS":
			return (long) time * 24 * 60 * 60 * 1000;
			
		case "UNSUPPORTED_VALUE":
			return -1;
			
		default:
			return -1;
		}
	}
	
	public boolean hasExpired(long old, long add) {
		// A negative duration, such as the -1 returned for an unsupported unit, always counts as
		// expired.
		if(add >= 0) {
			if(System.currentTimeMillis() <= old + add) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}
}
