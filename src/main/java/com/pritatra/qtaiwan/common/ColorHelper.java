/*
 * Turns a "#RRGGBB" string into an opaque ARGB int, and uses Color.BLACK for strings that are
 * empty, equal to BLACK, four characters long, or not valid hex.
 */
package com.pritatra.qtaiwan.common;

import android.graphics.Color;

public class ColorHelper {
	private static final String BLACK = "#000";
	private static final int InvalidLength = 4;
	public static int colorWithHexString(String hexCode){
		int result;
		try{
			if(!GSNull.isEmpty(hexCode)){
				if(!BLACK.equals(hexCode) && hexCode.length() != InvalidLength){
					// Each "#" becomes "ff", which sets the alpha to full. "#336699" becomes
					// "ff336699", which parses to 0xff336699. The long is cast to an int, which
					// keeps the low 32 bits.
					result = (int)Long.parseLong(hexCode.replace("#", "ff"), 16);	
				}else{
					result = Color.BLACK;
				}
			}else{
				result = Color.BLACK;
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
			result = Color.BLACK;
		}
		return result;
		
	}
}
