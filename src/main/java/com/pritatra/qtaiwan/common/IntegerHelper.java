/*
 * Parses a decimal string into an Integer, and returns 0 when it cannot.
 */
package com.pritatra.qtaiwan.common;

public class IntegerHelper {
	public static Integer fromStringValue(String value){
		Integer _value = 0;
		try{
			// Integer.valueOf throws NumberFormatException for both null and text that is not a
			// number, such as "abc"; the catch then leaves the 0.
			_value = Integer.valueOf(value);
		}catch(NumberFormatException e){
			e.printStackTrace();
		}
		return _value;
	}
	
}
