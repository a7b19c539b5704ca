/*
 * A single emptiness test used by the helpers.
 */
package com.pritatra.qtaiwan.common;

import java.util.List;

public class GSNull {
	/**
	 * True for null, a string of zero length or equal to "null", and an empty List. Every other
	 * type, including arrays, counts as non-empty unless it is null. An exception during the
	 * checks is treated as empty.
	 */
	public static boolean isEmpty(Object object){
		boolean _isEmpty = false;
		if(object == null){
			_isEmpty = true;
		}else{
			try{
				if(object instanceof String){
					String string = (String)object;
					if(string.length() <= 0 || string.equals("null") || string.isEmpty()){
						_isEmpty = true;
					}
				}else if(object instanceof List<?>){
					List<?> list = (List<?>)object;
					if(list.size() <= 0 || list.isEmpty()){
						_isEmpty = true;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
				_isEmpty = true;
			}
		}
		return _isEmpty;
	}

}
