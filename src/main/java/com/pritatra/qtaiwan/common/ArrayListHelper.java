/*
 * Converts between arrays and lists. String arrays become string lists, and AdDataObject moves
 * both ways between arrays and lists. Each method catches its own exceptions and returns null
 * instead of throwing.
 */
package com.pritatra.qtaiwan.common;

import com.pritatra.qtaiwan.manager.AdDataObject;

import java.util.ArrayList;
import java.util.List;

public class ArrayListHelper {
	public static List<String> castStringArray(String[] _array){
		List<String> result = null;
		try{
			// GSNull.isEmpty treats an array as empty only when it is null. A null array gives
			// null, and a zero-length array gives an empty list.
			if(GSNull.isEmpty(_array) == false){
				result = new ArrayList<String>();
				for(String _value : _array){
					result.add(_value);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			DLog.Log("Error=", e.getMessage()+"");
		}
		return result;
	}
	
	public static AdDataObject[] convertFromAdList(List<AdDataObject> adList){
		AdDataObject[] result = null;
		try{
			AdDataObject[] dataObjectResult = new AdDataObject[adList.size()];
			// A null adList throws inside the try block, so the method returns null.
			result = adList.toArray(dataObjectResult);
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public static List<AdDataObject> converToAdList(AdDataObject[] array){
		List<AdDataObject> result = null;
		try{
			result = new ArrayList<AdDataObject>();
			// A null array throws here. The catch then sets result back to null, so no partly
			// filled list is returned.
			for(int index=0; index<array.length; index++){
				result.add(array[index]);
			}
		}catch(Exception e){
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
