/*
 * Builds sorted lists of country and state code items from the com.peltalor.util.locations
 * resource bundle and keeps them in static caches. Country entries are keys starting with
 * countrycode. that lack .state, and state entries add .state to their country's key. Each value
 * is read as a code before the first comma and a name after it. The getters load a cache on first
 * use, while getDefaultLocation and getCountryAndState search only what is already loaded, so a
 * getter must run first.
 */
package com.peltalor.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class LocationProvider {

		
	/**
	 * How a code item is shown
	 *
	 */
	public enum ViewType {
		/**
		 * CODE shows only the code, NAME only the name, and PROPVALUE the raw value; NAME also
		 * makes the loaders sort by name instead of by raw value.
		 */
		CODE, NAME, PROPVALUE
	}
	
	/** prop to retrieve country codes */
	private static ResourceBundle bundle = ResourceBundle.getBundle("com.peltalor.util.locations");
	
	/** List of available codes */
	private static List<CodeItem> countryCodes = new ArrayList<CodeItem>();
	
	/** Maps a country's property value to its list of state code items */
	private static Map<String, ArrayList<CodeItem>> countryStateCodes = new HashMap<String, ArrayList<CodeItem>>();
	
	/** This tag defines the country code from the properties file to be the default.*/
	private static final String countryCodeDefTag = "countrycodeDefault";
	private static final String stateDefTag = "stateDefault";
	
	private static final String splitTag = ",";
	private static final String countryCodeKey = "countrycode.";
	/**
	 * A key that holds this text after its start is a state entry, and the text before it is the
	 * owning country's key.
	 */
	private static final String stateCodeKey = ".state";
	
	private static final String USER_COUNTRY = "user.country";
	
	/** The value of the default country code field */
	public static final String defaultCountryCode = bundle.getString(countryCodeDefTag);
	/** The value of the default state code field */
	public static final String defaultState = bundle.getString(stateDefTag);
	
	/**
	 * Returns the one shared list, so a call with a different view type clears and refills the
	 * list that earlier callers hold.
	 */
	public static List<CodeItem> getCountryCodes(ViewType viewType) {
		
		if(countryCodes.size() == 0) {
			loadCountryCodes(viewType);
		}
		
		if(countryCodes.size() > 0 && countryCodes.get(0).viewType != viewType) {
			countryCodes.clear();
			loadCountryCodes(viewType);
		}
		
		return countryCodes;
		
	}
	
	private static void loadCountryCodes(ViewType viewType) {
		
		Enumeration<String> enu = bundle.getKeys();
		
		TreeMap<String, String> countryMap = new TreeMap<String, String>();
		String key = null;
		String value = null;
		
		
		while(enu.hasMoreElements()) {
			key = enu.nextElement();
			if(key.indexOf(countryCodeKey) == 0 && key.indexOf(stateCodeKey) == -1 && !key.equals(countryCodeDefTag) && !key.equals(stateDefTag)) {
				value = bundle.getString(key);
				// NAME sorts by the part after the comma, and duplicate names keep only the last
				// value read; other types sort by the whole value. Either way each item holds the
				// full value, so CH,Switzerland and DE,Germany come out DE first by name and CH
				// first by value.
				if(ViewType.NAME.equals(viewType)) countryMap.put(value.substring(value.indexOf(splitTag) + 1), value);
				else countryMap.put(value, key);
			}
		}
		
		loadCountryCodes(countryMap, viewType);
	}
	
	
	private static void loadCountryCodes(TreeMap<String, String> countryMap, ViewType viewType) {
		
		
		// The default country item always comes first, ahead of the sorted entries.
		CodeItem codeItem = new CodeItem(defaultCountryCode,viewType);
		countryCodes.add(codeItem);
		
		Iterator<Map.Entry<String, String>> countryIt = countryMap.entrySet().iterator();
		Map.Entry<String, String> entry = null;

		while(countryIt.hasNext()) {
			entry = countryIt.next();
			if(ViewType.NAME.equals(viewType)) countryCodes.add(convertToCodeItem(entry.getValue(), viewType));
			else countryCodes.add(convertToCodeItem(entry.getKey(), viewType));
		}
		
	}
	
	public static CodeItem convertToCodeItem(String propValue, ViewType viewType) {		
		CodeItem codeItem = new CodeItem(propValue, viewType);		
		return codeItem;
	}
	
	/**
	 * Matches the whole property value exactly, loading by name if nothing is cached yet.
	 */
	public static CodeItem getCountryItem(String countryCode) {
		
		if(countryCodes.size() == 0) loadCountryCodes(ViewType.NAME);
		
		for(CodeItem codeItem : countryCodes) {
			if(countryCode.equals(codeItem.getPropValue())) return codeItem;
		}
		
		return null;
	}
	
	public static CodeItem getStateItem(String state, String countryCode) {
		
		if(countryStateCodes.size() == 0) loadStateCodes(ViewType.NAME);
		
		// States are keyed by the country's property value, not by its bundle key, and a country
		// with no state entries gives null.
		if(countryStateCodes.containsKey(countryCode)) {
			List<CodeItem> stateList = countryStateCodes.get(countryCode);
			
			for(CodeItem codeItem : stateList) {
				if(state.equals(codeItem.getPropValue())) return codeItem;
			}
		}
		
		return null;
	}
	
	public static List<CodeItem> getCountryStateCodes(String countryCode, ViewType viewType) {
		
		// The state cache is built only once, so viewType matters only on the first load of
		// states, whether that load comes from here or from getStateItem.
		if(countryStateCodes.size() == 0) loadStateCodes(viewType);
		
		List<CodeItem> countryStates = countryStateCodes.get(countryCode);
		
		return countryStates;
		
	}
	
	/**
	 * Country Map that contains country key to list of states that are sorted in ascending order
	 * 
	 */
	@SuppressWarnings("unchecked")
	private static void loadStateCodes(ViewType viewType) {
		
		Enumeration<String> enu = bundle.getKeys();
		
		Map<String, TreeMap<String, String>> tempMap = new HashMap<String, TreeMap<String, String>>();
		
		String key = null;
		String value = null;
		String countryCodeKey = "countrycode.";
		String stateCodeKey = ".state";
		String countryCode= null;
		TreeMap<String, String> stateMap = null;

		
		while(enu.hasMoreElements()) {
			key = enu.nextElement();
			value = bundle.getString(key);
			
			if(key.indexOf(countryCodeKey) == 0 && key.indexOf(stateCodeKey) > 0) {
				// For countrycode.X.stateY this gives countrycode.X, which is the key of the
				// owning country.
				countryCode = key.substring(0, key.indexOf(stateCodeKey));
				if(tempMap.containsKey(countryCode)) {
					stateMap = tempMap.get(countryCode);
				} else {
					stateMap = new TreeMap<String, String>();
					tempMap.put(countryCode, stateMap);
				}				
				if(ViewType.NAME.equals(viewType)) stateMap.put(value.substring(value.indexOf(splitTag) + 1), value);
				else stateMap.put(value, key);
			}
		}
		
		loadStateCodes(tempMap, viewType);
		
	}
	
	private static void loadStateCodes(Map<String, TreeMap<String, String>> map, ViewType viewType) {
		
		// One default state item is created and shared by every country's list as its first entry.
		CodeItem codeItem = new CodeItem(defaultState, viewType);
		
		Iterator<Map.Entry<String, TreeMap<String, String>>> it = map.entrySet().iterator();
		Map.Entry<String, TreeMap<String, String>> entry = null;
		Map.Entry<String, String> stateEntry = null;
		Iterator<Map.Entry<String, String>> mapIt = null;
		ArrayList<CodeItem> stateList = null;
		
		while(it.hasNext()) {
			entry = it.next();
			mapIt = entry.getValue().entrySet().iterator();
			stateList = new ArrayList<CodeItem>();
			stateList.add(codeItem);
			while(mapIt.hasNext()) {
				stateEntry = mapIt.next();
				if(ViewType.NAME.equals(viewType)) stateList.add(convertToCodeItem(stateEntry.getValue(), viewType));
				else stateList.add(convertToCodeItem(stateEntry.getKey(), viewType));
			}
			
			// The group is stored under the country's property value; a state group whose country
			// key is missing from the bundle makes getString throw MissingResourceException.
			countryStateCodes.put(bundle.getString(entry.getKey()), stateList);				
		}		
		
	}
	
	/**
	 * Returns the code item whose property value starts with the user.country property (else the
	 * default locale's country), or null.
	 */
	public static CodeItem getDefaultLocation() {
		String defaultLocation = System.getProperty(USER_COUNTRY, Locale.getDefault().getCountry());
		// Only the country cache is searched, in its current order, so the default item at the
		// front is tested first.
		for(CodeItem codeItem : countryCodes) {
			if(codeItem.getPropValue().indexOf(defaultLocation) == 0) {
				return codeItem;
			}
		}		
		return null;
	}
	
	/**
	 * Formats location to "CountryCode,StateCode". If state is null or empty then it will return just the CountryCode.
	 */
	public static String formatLocationID(String locationCode, String state) {
		// A blank country gives null. The state is appended only when not blank, so (" AB ", " 1
		// ") gives "AB,1".
		String senderLocationID = locationCode.trim();
		if(senderLocationID != null && !"".equals(senderLocationID)) {
			if(state != null && !"".equals(state.trim())) senderLocationID += "," + state.trim();
		} else {
			return null;
		}
		return senderLocationID;
	}
	/**
	 * Gets the country and state code from a location ID. {[0] = countryCode, [1] = state}
	 */
	public static String[] getCountryAndState(String senderLocationID) {
		String[] countryAndState = new String[2];
		// Only the first two comma-separated parts are used: US,CA gives US and CA, and an ID
		// without a comma leaves the state null.
		String[] strArrays = senderLocationID.split(",");
		String location = strArrays[0];
		String state = null;
		
		if(strArrays.length > 1) state = strArrays[1];
		for(CodeItem codeItem : countryCodes) {
			// Prefix matching expands a short code to the full property value. The loop does not
			// stop at a match, so later items are tested against the already expanded value and
			// the last match wins.
			if(codeItem.getPropValue().indexOf(location) == 0) {
				location = codeItem.getPropValue();
			}
		}
		if(state != null && !"".equals(state)) {
			// States are looked up under the expanded country value and expanded by the same
			// prefix rule; a country with no cached state list leaves the state as given.
			ArrayList<CodeItem> statesList = countryStateCodes.get(location);
			if(statesList != null) for(CodeItem codeItem : statesList) {
				if(codeItem.getPropValue().indexOf(state) == 0) {
					state = codeItem.getPropValue();
				}
			}		
		}
		countryAndState[0] = location;
		countryAndState[1] = state;
		return countryAndState;
	}
	
	/**
	 * Wraps one property value together with the view type that controls its toString text.
	 */
	public static class CodeItem {
		
		private String propValue;
		private ViewType viewType;
		
		public CodeItem(String propValue, ViewType viewType) {
			this.propValue = propValue;
			this.viewType = viewType;
		}
		
		public String getCode() {
			if(propValue.indexOf(splitTag) == -1) return propValue;
			return propValue.substring(0, propValue.indexOf(splitTag));
		}
		
		/**
		 * With no comma, indexOf gives -1, so the whole value is returned; CH,Switzerland gives
		 * Switzerland.
		 */
		public String getName() {
			return propValue.substring(propValue.indexOf(splitTag) + 1);
		}
		
		/**
		 * Returns original property value "<code>,<name>"
		 */
		public String getPropValue() {
			return propValue;
		}
		
		public void setPropValue(String propValue) {
			this.propValue = propValue;
		}

		public ViewType getViewType() {
			return viewType;
		}

		public void setViewType(ViewType viewType) {
			this.viewType = viewType;
		}

		@Override
	    public String toString() {
			if(viewType.equals(ViewType.CODE)) return getCode();
			else if(viewType.equals(ViewType.NAME)) return getName();
			return propValue;
		}
		
		/**
		 * This overloads rather than overrides equals(Object), so List.contains, List.indexOf and
		 * hash-based collections do not use it; it applies only when the argument's static type is
		 * CodeItem.
		 */
		public boolean equals(CodeItem codeItem) {
			
			if(propValue.equals(codeItem.getPropValue()) && viewType.equals(codeItem.getViewType())) {
				return true;
			}
			
			return false;
		}
		
	}

}
