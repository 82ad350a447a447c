/*
 * Converts between the app's bean objects, SQLite rows and JSON from the sync server by reflection
 * over declared fields and their get/set methods, and supplies the HTTP client and the sync
 * request. getDataMapping maps a table name to a bean class, createObjectFromJSON fills a new bean
 * from a server record, createContentValuesFromObject turns a bean into values for insert, and
 * createObjectFromCursor rebuilds a bean from a query row. Static state is built lazily and
 * shared: one HTTP client, the table mapping, and the diacritics map, which prepareDiaMap must
 * fill before removeDiacritics changes anything.
 */
package com.garnotix.apetitedice.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.garnotix.apetitedice.tools.ApiConnection;
import com.garnotix.apetitedice.tools.ApiException;
import com.garnotix.apetitedice.tools.ProgressDialogListener;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {

	/**
	 * Base address handed to ApiConnection together with the synchronize action; it is not final,
	 * so it can be reassigned at run time.
	 */
	public static String API_URL = "http://203.0.113.10/public/edice/public/api/query/";

	/**
	 * Preference key name for the server database version.
	 */
	public final static String PREF_SERVER_DATABASE_VERSION = "serverDatabaseVersion";

	/**
	 * verze serverove databaze
	 */
	public static final int SERVER_DATABASE_VERSION = 0;

	private static String TAG = DataUtils.class.getSimpleName();

	/**
	 * Shared client, created on the first call of getHttpClientInstance() and reused afterwards.
	 */
	private static HttpClient mHttpClientInstance = null;

	/**
	 * Table name to bean class map, built once by getDataMapping and then kept.
	 */
	private static Map<String, Class> dataMapping = null;

	/**
	 * vrati sdileneho HTTP klienta s timeoutem 30 s
	 * 
	 * @return
	 */
	public static HttpClient getHttpClientInstance() {
		// Built lazily; later calls return the same instance, so its timeouts apply to every
		// request made through it.
		if (mHttpClientInstance == null) {
			HttpParams httpParameters = new BasicHttpParams();
			// Both values are milliseconds, 30000 = 30 s; one bounds connecting, the other the
			// wait for data on the socket.
			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			mHttpClientInstance = new DefaultHttpClient(httpParameters);
		}
		return mHttpClientInstance;
	}

	/**
	 * vytvari HTTP klienta s nastaveným timeautem pro odpoved
	 * 
	 * @param timeout
	 */
	public static HttpClient getHttpClientInstance(int timeout) {
		// Unlike the no-argument overload, each call builds a new client and leaves the shared one
		// untouched; timeout (ms) is used for both connecting and reading.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout);
		HttpClient httpClientInstance = new DefaultHttpClient(httpParameters);
		return httpClientInstance;
	}

	/**
	 * vrati mapovani Nazev_tabulky => java trida
	 * 
	 * @return
	 */
	public static Map<String, Class> getDataMapping() {
		// Built only once; LinkedHashMap keeps iteration in the order of the table names below.
		if (dataMapping == null) {
			dataMapping = new LinkedHashMap<String, Class>();
			String[] tableNames = new String[] { "portioned", "package",
					"tips", "category", "category_recipe", "category_season",
					"ingredients", "making", "material", "recipe",
					"recipe_image", "recipe_making", "recipe_package",
					"recipe_part", "recipe_step", "recipe_tag", "season",
					"tag", "unit", "video", "package_season" };
			for (String tableName : tableNames) {
				// Table name to class name: each underscore-separated part gets an upper-case
				// first letter, so category_recipe becomes CategoryRecipe.
				String[] parts = tableName.split("_");
				String className = "";
				for (String part : parts) {
					className += part.substring(0, 1).toUpperCase()
							+ part.substring(1);
				}
				// A table without a matching class is only logged and left out of the map, so a
				// lookup for it returns null.
				try {
					Class cl = Class
							.forName("com.garnotix.apetitsezonirecepty.model."
									+ className);
					dataMapping.put(tableName, cl);
				} catch (ClassNotFoundException e) {
					Log.d(DataUtils.class.getName(), "Nenalezena trida pro tabulku "
							+ tableName);
				}
			}
		}
		return dataMapping;
	}

	/**
	 * vrati data pro synchronizaci v JSON podobe
	 * 
	 * @param time
	 * @param length
	 * @param progressListener
	 * @return
	 * @throws ApiException
	 */
	public static JSONObject getSynchronizeData(int time, int length,
			ProgressDialogListener progressListener) throws ApiException {
		ApiConnection ah = new ApiConnection(API_URL, "synchronize");
		ah.parameters().put("app_id", "YOUR_APP_ID");
		ah.parameters().put("time", Integer.toString(time));
		ah.parameters().put("length", String.valueOf(length));
		// Progress max is 5; progress is set to 1 before the request and 4 after it, and the
		// listener is also passed to getResponse. Each listener call is guarded, so a null
		// listener is allowed.
		if (progressListener != null)
			progressListener.onChangeMax(5);
		if (progressListener != null)
			progressListener.onChangeProgress(1);
		JSONObject data = ah.getResponse(getHttpClientInstance(),
				progressListener);
		if (progressListener != null)
			progressListener.onChangeProgress(4);
		return data;
	}

	/**
	 * vrati z JSON odpovedi informaci o tom, kolik je vsech nutnych zaznamu dat
	 * k synchronizaci
	 * 
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	public static int getToSynchronizeCount(JSONObject data)
			throws JSONException {
		// whole_count must be present and numeric, otherwise getInt throws JSONException.
		return data.getInt("whole_count");
	}

	/**
	 * vrati z JSON odpovedi, do ktereho casu je synchroniyovano
	 * 
	 * @param data
	 * @return
	 * @throws JSONException
	 */
	public static int getSynchronizedToTime(JSONObject data)
			throws JSONException {
		// A missing or non-numeric last_time throws JSONException.
		return data.getInt("last_time");
	}

	/**
	 * Vytvori java objekt, jehoz promenne jsou vytazeny z radku kurzoru
	 * 
	 * @param cur
	 * @param beanClass
	 * @return
	 * @throws ParseException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws SecurityException
	 * @throws ApiException
	 */
	public static Object createObjectFromCursor(Cursor cur, Class beanClass)
			throws ParseException, IllegalAccessException,
			InstantiationException, SecurityException, ApiException {
		Object obj = null;
		// Returns null for a null class or one with no declared fields; otherwise newInstance
		// needs an accessible no-argument constructor.
		if (beanClass == null) {
			return null;
		}
		Field[] props = beanClass.getDeclaredFields();
		if (props == null || props.length == 0) {
			return null;
		}
		obj = beanClass.newInstance();
		for (int i = 0; i < props.length; i++) {
			String fieldName = props[i].getName();
			// A field spelled publik is read from the column public and, through
			// getBeanMethodName, set with setPublic.
			if (fieldName.equals("publik")) {
				fieldName = "public";
			}
			// Skips only fields whose modifiers are exactly public and static; a public static
			// final field does not match and goes on to the setter lookup.
			if (props[i].getModifiers() == (Modifier.PUBLIC + Modifier.STATIC)) {
				continue;
			}
			Class type = props[i].getType();
			String typeName = type.getName();
			Class[] parms = new Class[1];
			parms[0] = type;

			Method m = null;
			try {
				// Needs a setter declared in this class taking exactly the field's type, e.g.
				// setIdmaking(Integer) for an Integer idmaking; inherited setters are not found,
				// and a field without one is skipped.
				m = beanClass.getDeclaredMethod(getBeanMethodName(fieldName, 1),
						parms);
				m.setAccessible(true);
			} catch (NoSuchMethodException e) {
				continue;
			}

			// A field with no column of the same name in the cursor keeps the value the
			// constructor gave it.
			int fieldIndex = cur.getColumnIndex(fieldName);
			if (fieldIndex >= 0) {
				try {
					// Only wrapper types and Date are set here; a primitive int field has type
					// name int, matches no branch and stays unset.
					if (typeName.equals("java.lang.Integer")) {
						m.invoke(obj, Integer.valueOf(cur.getInt(fieldIndex)));
					} else if (typeName.equals("java.lang.Long")) {
						m.invoke(obj, cur.getLong(fieldIndex));
					} else if (typeName.equals("java.lang.String")) {
						m.invoke(obj, filterFromDb(cur.getString(fieldIndex)));
					} else if (typeName.equals("java.lang.Double")) {
						m.invoke(obj, cur.getDouble(fieldIndex));
					} else if (typeName.equals("java.lang.Boolean")) {
						// Booleans are stored as integers: only 1 gives true, any other value
						// false.
						m.invoke(obj, Boolean.valueOf(cur.getInt(fieldIndex) == 1));
					} else if (typeName.equals("java.util.Date")) {
						// z databaze mame sekundy od zacatku epochy
						m.invoke(obj, new Date(cur.getLong(fieldIndex) * 1000));
					} else if (typeName.equals("java.lang.Float")) {
						m.invoke(obj, Float.valueOf(cur.getFloat(fieldIndex)));
					}
				} catch (Exception ex) {
					// Any failure reading the cursor or calling a setter aborts the whole object
					// as an ApiException.
					throw new ApiException(ex);
				}
			}

		}
		return obj;
	}

	/**
	 * vytvori z bean objektu ContentValues pro insert do databaze
	 * 
	 * @param obj
	 * @param onlyThisProps
	 *            - zjistuje metody jen z tech property, ktere zadam v tomto
	 *            parametru. pokud je null - analuzuje plny bean object
	 * @return
	 * @throws ParseException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws SecurityException
	 * @throws ApiException
	 */
	public static ContentValues createContentValuesFromObject(Object obj,
			Field[] onlyThisProps) throws ParseException,
			IllegalAccessException, InstantiationException, SecurityException,
			ApiException {
		ContentValues cv = null;
		if (obj == null) {
			return null;
		}
		Class beanClass = obj.getClass();
		Field[] props;
		// A given onlyThisProps replaces the full field list; getters are still looked up on obj's
		// class by each field's name.
		if (onlyThisProps != null) {
			props = onlyThisProps;
		} else {
			props = beanClass.getDeclaredFields();
		}
		if (props == null || props.length == 0) {
			return null;
		}
		cv = new ContentValues();
		for (int i = 0; i < props.length; i++) {
			if(props[i].getAnnotation(NoDBSync.class)!=null){
				//naus to, co ma byt vyneachano pro databazi
				continue;
			}
			String fieldName = props[i].getName();
			if (props[i].getModifiers() == (Modifier.PUBLIC + Modifier.STATIC)) {
				continue;
			}
			Class type = props[i].getType();
			String typeName = type.getName();
			// The getter is get plus the capitalised field name with no parameters; a field
			// without such a method is left out.
			Class[] parms = new Class[0];

			Method m = null;
			try {
				m = beanClass.getDeclaredMethod(getBeanMethodName(fieldName, 0),
						parms);
				m.setAccessible(true);
			} catch (NoSuchMethodException e) {
				continue;
			}

			try {
				// Unlike the cursor path, primitive int, long, double and boolean fields are
				// handled here, since invoke returns their values boxed.
				if (typeName.equals("java.lang.Integer") || typeName.equals("int")) {
					Integer value = (Integer) m.invoke(obj);
					cv.put(fieldName, value);
				} else if (typeName.equals("java.lang.Long")|| typeName.equals("long")) {
					Long value = (Long) m.invoke(obj);
					cv.put(fieldName, value);
				} else if (typeName.equals("java.lang.String")) {
					String value = (String) m.invoke(obj);
					cv.put(fieldName, value);
				} else if (typeName.equals("java.lang.Double") || typeName.equals("double")) {
					Double value = (Double) m.invoke(obj);
					cv.put(fieldName, value);
				} else if (typeName.equals("java.util.Date")) {
					Date value = (Date) m.invoke(obj);
					// Dates are stored as whole seconds since the epoch, matching the
					// multiplication by 1000 on reading; e.g. 1500 ms is stored as 1.
					cv.put(fieldName, value.getTime() / 1000);
				} else if (typeName.equals("java.lang.Boolean") || typeName.equals("boolean")) {
					Boolean value = (Boolean) m.invoke(obj);
					cv.put(fieldName, value);
				} else {
					// Other types, Float included, are only logged and not put into the values.
					Log.w(DataUtils.class.getName(), "Unknow type " + typeName
							+ " for " + fieldName);
				}
			} catch (Exception ex) {
				// Any getter failure aborts and is rethrown as ApiException.
				throw new ApiException(ex);
			}

		}
		return cv;
	}

	/**
	 * vytvoreni objektu z JSON objektu v perzistencni vrsve
	 * 
	 * @param jsonObj
	 * @param beanClass
	 * @return
	 * @throws ParseException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws SecurityException
	 */
	public static Object createObjectFromJSON(JSONObject jsonObj,
			Class beanClass) throws ParseException, IllegalAccessException,
			InstantiationException, SecurityException {
		Object obj = null;
		if (beanClass == null) {
			return null;
		}
		Field[] props = beanClass.getDeclaredFields();
		if (props == null || props.length == 0) {
			return null;
		}
		obj = beanClass.newInstance();
		for (int i = 0; i < props.length; i++) {
			String fieldName = props[i].getName();
			if (props[i].getModifiers() == (Modifier.PUBLIC + Modifier.STATIC)) {
				continue;
			}
			Class type = props[i].getType();
			String typeName = type.getName();
			Class[] parms = new Class[1];
			parms[0] = type;

			Method m = null;
			try {
				m = beanClass.getDeclaredMethod(getBeanMethodName(fieldName, 1),
						parms);
				m.setAccessible(true);
			} catch (NoSuchMethodException e) {
				continue;
			}

			// FieldName changes only the JSON key; the setter was already chosen from the Java
			// field name above.
			FieldName fnAnnotation = props[i].getAnnotation(FieldName.class);
			if (fnAnnotation != null) {
				fieldName = fnAnnotation.value();
			}

			// isNull is true both for a missing key and for JSON null, so either leaves the field
			// at its default.
			if (jsonObj.isNull(fieldName)) {
				continue;
			} else {
				try {
					if (typeName.equals("java.lang.Integer")) {
						m.invoke(obj,
								Integer.valueOf(jsonObj.getInt(fieldName)));
					} else if (typeName.equals("java.lang.Long")) {
						m.invoke(obj, jsonObj.getLong(fieldName));
					} else if (typeName.equals("java.lang.String")) {
						m.invoke(obj, jsonObj.getString(fieldName));
					} else if (typeName.equals("java.lang.Double")) {
						m.invoke(obj, jsonObj.getDouble(fieldName));
					} else if (typeName.equals("java.lang.Boolean")) {
						// Server booleans are numbers: 1 gives true, any other integer false.
						int b = jsonObj.getInt(fieldName);
						m.invoke(obj, Boolean.valueOf(b == 1));
					} else if (typeName.equals("java.util.Date")) {
						// Server dates are seconds since the epoch, scaled to milliseconds.
						m.invoke(obj, new Date(jsonObj.getLong(fieldName)*1000));
					} else if (typeName.startsWith("[L")) {
						// pole objektu - nazev typu ma tvar "[Lnazev.tridy;"
						String className = typeName.substring(2,
								typeName.length() - 1);
						@SuppressWarnings("rawtypes")
						Class bCl = Class.forName(className);
						JSONArray jsA = jsonObj.getJSONArray(fieldName);
						Object[] oArr = (Object[]) Array
								.newInstance(bCl, jsA.length());
						for (int j = 0; j < jsA.length(); j++) {
							JSONObject jo = jsA.getJSONObject(j);
							Object o = DataUtils.createObjectFromJSON(jo, bCl);
							oArr[j] = o;
						}
						// The array is wrapped in Object[] so invoke passes it as the single
						// argument instead of spreading its elements as varargs.
						m.invoke(obj, new Object[] { oArr });
					} else {
						Log.d(DataUtils.class.getName(), "Unknow type " + typeName
								+ " for " + fieldName);
					}
				} catch (Exception ex) {
					// Errors are only logged per field, so the returned bean may be partly filled.
					Log.d(DataUtils.class.getName(), "Error: " + ex.toString());
				}

			}

		}
		return obj;
	}

	/**
	 * type 0 gives a getter name, any other value a setter name; e.g. (idrecipe, 1) gives
	 * setIdrecipe and (a, 0) gives getA. Null or empty input yields an empty name that no method
	 * matches, so callers skip the field.
	 */
	private static String getBeanMethodName(String fieldName, int type) {
		if (fieldName == null || fieldName.length() == 0) {
			return "";
		}
		StringBuilder m = new StringBuilder();
		if (type == 0) {
			m.append("get");
		} else {
			m.append("set");
		}
		m.append(fieldName.substring(0, 1).toUpperCase());
		if (fieldName.length() == 1) {
			return m.toString();
		}
		m.append(fieldName.substring(1));
		return m.toString();
	}
	
	
	/**
	 * Turns CRLF line ends into LF; null passes through.
	 */
	private static String filterFromDb(String dbValue){
		if (dbValue==null){
			return null;
		}
		return dbValue.replace("\r\n", "\n");
	}
	

	/**
	 * Maps each character with diacritics to its plain form; null until prepareDiaMap runs.
	 */
	private static Map<Character, Character> convertDiaMap = null;
	
	/**
	 * Prepare diacritics removal
	 * @param with The string containing diacritics
	 * @param without The string containing letters without diacritics
	 */
	public static void prepareDiaMap(String with, String without){
		// Each call replaces the previous map. Characters pair by index, so without must be at
		// least as long as with; walking backwards lets the first occurrence of a repeated
		// character win.
		convertDiaMap = new HashMap<Character, Character>();
		for (int i=with.length()-1; i>=0; i--)
			convertDiaMap.put(with.charAt(i), without.charAt(i));
	}
	
	/**
	 * Converts diacritics
	 * @param s The original string with diacritics
	 * @return String without diacritics
	 */
	public static String removeDiacritics(String s){
		if (s == null)
			return null;

		// Before prepareDiaMap has run, strings are returned unchanged.
		if (convertDiaMap == null){
			return s;
		}
		
		StringBuilder sb = new StringBuilder(s.length());

		for (int i=0, n=s.length(); i<n; i++){
			Character c = s.charAt(i);
			// Characters absent from the map are copied as they are.
			Character nc = convertDiaMap.get(c);
			if (nc==null){
				sb.append(c);
			}else{
				sb.append(nc);
			}
		}

		return sb.toString();
	}
}
