/*
 * Answers whether a named SDK feature is enabled, from a fixed table built once, on first use, in
 * a lazily created singleton; names not in the table count as disabled.
 */
package com.branotor.sdk;

import java.util.HashMap;

public class SDKInfo {

	public static final int version = 3;
	
	public static boolean featureEnabled(String featureName) {
		return Features.getInstance().enabled(featureName);
	}
	
	private static class Features {
		
		private static Features instance = null;
		private HashMap<String,Boolean> map;
		private Features() {
			map = new HashMap<String,Boolean>();
			//Available SDK Features
			map.put("CategoryListAdapter",true);
			map.put("BitmapCarousel",true);
			map.put("ShareHelper",true);
		}
		
		public static Features getInstance() {
			if (instance==null) instance = new Features();
			return instance;
		}
		
		public boolean enabled(String featureName) {
			// Unknown names return false instead of null.
			if (map.containsKey(featureName)) return map.get(featureName);
			else return false;
		}
	}
	
}
