/*
 * Turns parsed JSON into a tree of nodes. Scalar members go into a ContentValues, while nested
 * objects and arrays become child nodes under the same key. Array nodes use their index strings
 * "0", "1", and so on as keys. The tree is later read by key or index, narrowed to a model class's
 * field names for database writes, or turned into a SQL condition.
 */
package com.garnotix.apetitedice.tools;

import android.content.ContentValues;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.acra.ErrorReporter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentValuesExtended {

	private ContentValues contentValues = new ContentValues();
	private HashMap<String, ContentValuesExtended> children = new HashMap<String, ContentValuesExtended>();
	/**
	 * Set only by the JSONArray factory; it enables getArrayElement and a non-negative
	 * getArrayCount.
	 */
	private boolean isArray = false;
	
	public ContentValues contentValues() {
		return contentValues;
	}

	public HashMap<String, ContentValuesExtended> children() {
		return children;
	}
	
	/**
	 * A scalar wins over a child if both hold the same key, and a key found in neither returns
	 * null.
	 */
	public Object get(String key) {
		if (contentValues.containsKey(key)) {
			return contentValues.get(key);
		} else if (children.containsKey(key)) {
			return children.get(key);
		} else {
			return null;
		}
	}
	
	/**
	 * For each field whose name is a key, looks up ContentValues.put(String, T) by the value's
	 * runtime class and calls it, so an Integer value uses put(String, Integer). A null value, or
	 * a class with no matching put, raises an exception that is rethrown as ApiException. Fields
	 * with no matching key are skipped.
	 */
	public ContentValues filter(Field[] fields) throws ApiException {
		ContentValues newContentVals = new ContentValues();
		for (Field field : fields) {
			if (contentValues.containsKey(field.getName())) {
				try {
					Method method = ContentValues.class.getMethod("put", String.class, contentValues.get(field.getName()).getClass());
					method.invoke(newContentVals, field.getName(), contentValues.get(field.getName()));
				} catch (Exception e) {
					throw new ApiException(e);
				}
			}
		}
		return newContentVals;
	}
	
	public static ContentValuesExtended createContentValuesFromJSON(JSONObject jObject) {
		ContentValuesExtended contentValuesMap = new ContentValuesExtended();
		ContentValues contentValues = contentValuesMap.contentValues();
		Iterator<String> iter = jObject.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			try {
				// Values of any other type, such as JSON null, fall through every branch and are
				// not stored.
				Object obj = jObject.get(key);
				if (obj instanceof Integer) {
					contentValues.put(key, (Integer) obj);
				} else if (obj instanceof String) {
					contentValues.put(key, (String) obj);
				} else if (obj instanceof Long) {
					contentValues.put(key, (Long) obj);
				} else if (obj instanceof Double) {
					contentValues.put(key, (Double) obj);
				} else if (obj instanceof Float) {
					contentValues.put(key, (Float) obj);
				} else if (obj instanceof Boolean) {
					contentValues.put(key, (Boolean) obj);
				} else if (obj instanceof JSONObject) {
					contentValuesMap.children().put(key, createContentValuesFromJSON((JSONObject) obj));
				} else if (obj instanceof JSONArray) {
					contentValuesMap.children().put(key, createContentValuesFromJSON((JSONArray) obj));
				}
			} catch (JSONException e) {
				// A failed read is reported and its key skipped, so one bad member does not stop
				// the rest.
				ErrorReporter.getInstance().handleException(e);
			}
		}
		return contentValuesMap;
	}
	
	public static ContentValuesExtended createContentValuesFromJSON(JSONArray jArray) {
		ContentValuesExtended contentValuesMap = new ContentValuesExtended();
		contentValuesMap.isArray = true;
		ContentValues contentValues = contentValuesMap.contentValues();
		// Mirrors the object factory, but keys each element by its index.
		for (int i=0; i<jArray.length(); i++) {
			String key = Integer.toString(i);
			try {
				Object obj = jArray.get(i);
				if (obj instanceof Integer) {
					contentValues.put(key, (Integer) obj);
				} else if (obj instanceof String) {
					contentValues.put(key, (String) obj);
				} else if (obj instanceof Long) {
					contentValues.put(key, (Long) obj);
				} else if (obj instanceof Double) {
					contentValues.put(key, (Double) obj);
				} else if (obj instanceof Float) {
					contentValues.put(key, (Float) obj);
				} else if (obj instanceof Boolean) {
					contentValues.put(key, (Boolean) obj);
				} else if (obj instanceof JSONObject) {
					contentValuesMap.children().put(key, createContentValuesFromJSON((JSONObject) obj));
				} else if (obj instanceof JSONArray) {
					contentValuesMap.children().put(key, createContentValuesFromJSON((JSONArray) obj));
				}
			} catch (JSONException e) {
				ErrorReporter.getInstance().handleException(e);
			}
		}
		return contentValuesMap;
		
	}
	
	public Object getArrayElement(int id) throws Exception {
		if (isArray) {
			return get(Integer.toString(id));
		}
		throw new Exception("CVM is not of array type");
	}
	
	public int getArrayCount() {
		// Counts scalar and child elements together. For example, [1, {"a":2}, "x"] stores "0" and
		// "2" as values and "1" as a child, giving 3. Nodes that are not arrays return -1.
		return isArray ? contentValues.size()+children.size() : -1;
	}
	
	/**
	 * Joins only the scalar entries, as key='value' separated by " and ", in ContentValues
	 * iteration order. Children are ignored and an empty node yields "". Example: id 3 and title
	 * it's give id='3' and title='it''s', in either order.
	 */
	public String getWhereClause() {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		
		for (Iterator<Map.Entry<String,Object>> i = contentValues.valueSet().iterator(); i.hasNext();) {
			if (!first) {
				sb.append(" and ");
			} else {
				first = false;
			}
			Map.Entry<String, Object> entry = i.next();
			sb.append(entry.getKey());
			sb.append("='");
			// quotes inside the value are doubled for SQL
			sb.append(String.valueOf(entry.getValue()).replace("'", "''"));
			sb.append("'");
	    }
		return sb.toString();
	}
}
