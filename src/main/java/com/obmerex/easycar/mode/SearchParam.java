/*
 * Keeps string parameters in insertion order, reads them back with a fallback and turns them into
 * a list of one-entry maps.
 */
package com.obmerex.easycar.mode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class SearchParam {

	private LinkedHashMap<String, String> inputMap = new LinkedHashMap<String, String>();

	public void setParam(String key, String val) {
		inputMap.put(key, val);
	}

	/**
	 * Tests containsKey rather than null, so a key set to null returns null instead of def.
	 */
	public String getParam(String key, String def) {
		if (inputMap.containsKey(key)) {
			return inputMap.get(key);
		}
		return def;
	}

	public ArrayList<HashMap<String, String>> toListMap() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Set<String> set = inputMap.keySet();
		for (Iterator<String> it = set.iterator(); it.hasNext();) {
			String key = it.next();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(key, inputMap.get(key));
			list.add(map);
		}
		return list;
	}
}
