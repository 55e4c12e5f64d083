/*
 * JSONObject subclass whose getters return a default (null, false, 0 or "") instead of throwing
 * JSONException. Its put methods swallow the exception and return this. It also converts nested
 * HashMap/ArrayList data to JSON: fromMap and addValueToArray recurse from maps to JSON, while
 * toHashMap and addValueToList recurse back. Copies are made by serializing to a string and
 * parsing it again.
 */
package com.valteno.android.common.extras;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wrapper for JSONObject that swallows JSONExceptions and returns
 * default values instead.
 *
 */
public final class SafeJsonObject extends JSONObject {
	
	public SafeJsonObject() {
		super();
	}
	
	/**
	 * Serializing and reparsing yields a deep copy that shares no nested objects with the source.
	 */
	public SafeJsonObject(SafeJsonObject obj) throws JSONException {
		super(obj.toString());
	}
	
	public SafeJsonObject(String json) throws JSONException {
		super(json);
	}
	
	/**
	 * Wraps a plain nested JSONObject so that toHashMap and optObject can work on it through the
	 * safe methods.
	 */
	private SafeJsonObject(JSONObject obj) throws JSONException {
		super(obj.toString());
	}
	
	/**
	 * Converts a map, with nested maps and lists, to a SafeJsonObject.
	 * Returns null for a null map.
	 */
	public static SafeJsonObject fromMap(HashMap map) {
		// A null map gives null.
		SafeJsonObject obj = null;
		
		if (map != null) {
			obj = new SafeJsonObject();
			// Keys must be Strings, because the cast applies to each key during iteration.
			for (final String key : (Set<String>) map.keySet()) {
				final Object mapVal = map.get(key);
				if (mapVal instanceof HashMap) {
					HashMap e = (HashMap) map.get(key);
					if (e != null) {
						// Contained a nested map.
						final SafeJsonObject safe = fromMap(e);
						if (safe != null) {
							obj.put(key, safe);
						}
					}
				} else if (mapVal instanceof ArrayList) {
					// Contained a list.
					final ArrayList list = (ArrayList) map.get(key);
					final JSONArray safeList = new JSONArray();
					for (int i = 0; i < list.size(); i++) {
						addValueToArray(list.get(i), safeList);
					}
					// Each list element passes through addValueToArray, which recurses into nested
					// maps and lists.
					obj.put(key, safeList);
				} else {
					// Goes through the overridden put, so a value the base put rejects, such as a
					// non-finite number, is silently skipped. A null value leaves the key out.
					obj.put(key, mapVal);
				}
			}
		}
		
		return obj;
	}
	
	private void addValueToList(Object mapValue, ArrayList list) {
		try {
			// A nested object is copied and turned into a HashMap, and an array becomes an
			// ArrayList recursively. Anything else, including JSONObject.NULL, is added unchanged.
			if (mapValue instanceof JSONObject) {
				final JSONObject v = (JSONObject) mapValue;
				if (v != null) {
					list.add(new SafeJsonObject(v).toHashMap());
				}
			} else if (mapValue instanceof JSONArray) {
				final JSONArray arr = (JSONArray) mapValue;
				final ArrayList valList = new ArrayList();
				for (int i = 0; i < arr.length(); i++) {
					addValueToList(arr.get(i), valList);
				}
				list.add(valList);
			} else {
				list.add(mapValue);
			}
		} catch (JSONException ex) {
			// no-op
		}
	}

	/**
	 * Mirrors addValueToList in the map-to-JSON direction; nested maps go through fromMap.
	 */
	private static void addValueToArray(Object mapValue, JSONArray array) {
		if (mapValue instanceof HashMap) {
			HashMap value = (HashMap) mapValue;
			if (value != null) {
				array.put(fromMap(value));
			}
		} else if (mapValue instanceof ArrayList) {
			final ArrayList inner = (ArrayList) mapValue;
			final JSONArray subarray = new JSONArray();
			for (int i = 0; i < inner.size(); i++) {
				addValueToArray(inner.get(i), subarray);
			}
			array.put(subarray);
		} else {
			array.put(mapValue);
		}
	}
	
	private HashMap toHashMap() {
		HashMap ret = new HashMap();
		
		try {
			// Iterates a snapshot of the names from the overridden keySet.
			for (final String key : (Set<String>) this.keySet()) {
				final Object val = this.get(key);
				// Nested objects are re-wrapped as SafeJsonObject so the recursion keeps the
				// exception-free getters.
				if (val instanceof JSONObject) {
					final JSONObject jsonVal = optJSONObject(key);
					if (jsonVal != null) {
						final HashMap hashVal =
							new SafeJsonObject(jsonVal).toHashMap();
						ret.put(key, hashVal);
					}
				} else if (val instanceof JSONArray) {
					final JSONArray arr = optJSONArray(key);
					final ArrayList list = new ArrayList();
					for (int i = 0; i < arr.length(); i++) {
						addValueToList(arr.get(i), list);
					}
					ret.put(key, list);
				} else {
					ret.put(key, val);
				}
			}
		} catch (JSONException ex) {
			// no-op
		}
		
		return ret;
	}
	
	/**
	 * Returns a copy, so changes to the result are not written back into this object.
	 */
	public final SafeJsonObject optObject(String name) {
		SafeJsonObject ret = null;
		
		try {
			final JSONObject jobj = optJSONObject(name);
			ret = jobj != null ? new SafeJsonObject(jobj) : null;
		} catch (JSONException ex) {
			// no-op
		}
	
		return ret;
	}

	public final boolean isEmpty() {
		return keySet().isEmpty();
	}
	
	/**
	 * Copies the names from keys() into a new HashSet sized by length(), so changing the set does
	 * not change this object.
	 */
	public final Set keySet() {
		final int size = this.length();
		final HashSet ret = new HashSet(size);
		
		final Iterator iter = keys();
		while (iter.hasNext()) {
			ret.add((String) iter.next());
		}
		
		return ret;
	}
	
	public final Hashtable toHashtable() {
		HashMap hashMap = toHashMap();
		return new Hashtable(hashMap);
	}
	
	@Override
	public final Object get(String name) {
		Object ret = null;
		
		try {
			ret = super.get(name);
		} catch (JSONException ex) {
			// no-op
		}
		
		return ret;
	}

	@Override
	public final boolean getBoolean(String name) {
		// Missing or non-boolean values give false; the base class also accepts the strings "true"
		// and "false".
		boolean ret = false;
		
		try {
			ret = super.getBoolean(name);
		} catch (JSONException ex) {
			// no-op
		}
		
		return ret;
	}

	@Override
	public final double getDouble(String name) {
		double ret = 0.0;
		
		try {
			ret = super.getDouble(name);
		} catch (JSONException ex) {
			// no-op
		}
		
		return ret;
	}

	@Override
	public final int getInt(String name) {
		// Missing or non-numeric values give 0; the base class truncates numbers, so 2.9 gives 2.
		int ret = 0;
		
		try {
			ret = super.getInt(name);
		} catch (JSONException ex) {
			// no-op
		}
		
		return ret;
	}

	@Override
	public final JSONArray getJSONArray(String name) {
		JSONArray ret = null;
		
		try {
			ret = super.getJSONArray(name);
		} catch (JSONException ex) {
			// no-op
		}
		
		return ret;
	}

	@Override
	public final JSONObject getJSONObject(String name) {
		JSONObject ret = null;
		
		try {
			ret = super.getJSONObject(name);
		} catch (JSONException ex) {
			// no-op
		}
		
		return ret;
	}

	@Override
	public final long getLong(String name) {
		long ret = 0;
		
		try {
			ret = super.getLong(name);
		} catch (JSONException ex) {
			// no-op
		}
		
		return ret;
	}

	@Override
	public final String getString(String name) {
		// Missing names give ""; the base class turns non-string values into text, so 5 gives "5".
		String ret = "";
		
		try {
			ret = super.getString(name);
		} catch (JSONException ex) {
			// no-op
		}
		
		return ret;
	}

	/**
	 * Like the other put overloads, this returns this for chaining; a rejected name or value
	 * leaves the object unchanged.
	 */
	@Override
	public final JSONObject put(String name, double val) {
		try {
			super.put(name, val);
		} catch (JSONException ex) {
			// no-op
		}
		
		return this;
	}

	@Override
	public final JSONObject put(String name, int val) {
		try {
			super.put(name, val);
		} catch (JSONException ex) {
			// no-op
		}
		
		return this;
	}

	@Override
	public final JSONObject put(String name, long val) {
		try {
			super.put(name, val);
		} catch (JSONException ex) {
			// no-op
		}
		
		return this;
	}

	@Override
	public final JSONObject put(String name, Object val) {
		try {
			super.put(name, val);
		} catch (JSONException ex) {
			// no-op
		}
		
		return this;
	}

	@Override
	public final JSONObject put(String name, boolean val) {
		try {
			super.put(name, val);
		} catch (JSONException ex) {
			// no-op
		}
		
		return this;
	}

	@Override
	public final JSONObject putOpt(String name, Object val) {
		// The base putOpt does nothing when the name or value is null.
		try {
			super.putOpt(name, val);
		} catch (JSONException ex) {
			// no-op
		}
		
		return this;
	}
}
