/*
 * Generic table access for one SQLite table, mapping rows to objects of type T and back. Reads go
 * through dbAdapter's database, and each cursor row becomes a T through fillNextByCursor, which
 * subclasses may override with positional reads. Writes go through toContentValues, which by
 * default copies the object's declared fields except those marked NoDBSync. tableName,
 * primaryKeyName and cols are set by a constructor or afterwards by a subclass constructor, and
 * every query and key-based call reads them, so they must be set before use.
 */
package com.garnotix.apetitedice.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.garnotix.apetitedice.tools.ApiException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class Model<T> {
	protected String tableName;
	protected String primaryKeyName;
	protected DatabaseAdapter dbAdapter;
	/**
	 * Column list passed to every query; when it is left null, as with the four-argument
	 * constructor, SQLite returns all columns.
	 */
	protected String[] cols;
	Class<T> type;
	Class<T[]> array_type;

    /**
     * When true, Insert strips the primary key value so the database assigns it.
     */
    protected boolean autoGeneratePrimaryKey = true;


	/**
	 * Leaves primaryKeyName and cols unset; subclasses using this constructor assign both in their
	 * own constructor.
	 */
	protected Model(DatabaseAdapter adapter, String tableName, Class<T> type) {
		this.dbAdapter  = adapter;
		this.tableName = tableName;
		this.type = type;
	}
	public Model(DatabaseAdapter adapter, String tableName, String primaryKey,
			Class<T> type) {
		this.dbAdapter  = adapter;
		this.primaryKeyName = primaryKey;
		this.tableName = tableName;
		this.type = type;
	}

	/**
	 * Returns the first row whose primary key equals val, or null when none matches; the value is
	 * bound as a selection argument.
	 */
	public T getObjectById(String val) throws SecurityException,
			ParseException, IllegalAccessException, InstantiationException, ApiException {
		Cursor cursor = dbAdapter.getDb().query(tableName, cols,
				primaryKeyName + " = ?", new String[] { String.valueOf(val) }, null, null, null);
		T res = null;
		if (cursor.moveToNext())
			res =  fillNextByCursor(cursor);
		cursor.close();
		return res;
	}
	public T getFirstBySelect(String where, String[] whereArgs) throws SecurityException,
			ParseException, IllegalAccessException, InstantiationException, ApiException {
		Cursor cursor = dbAdapter.getDb().query(tableName, cols,
                where, whereArgs, null, null, null);
		T res = null;
		if (cursor.moveToNext())
			res =  fillNextByCursor(cursor);
		cursor.close();
		return res;
	}
	/**
	 * Same as the five-argument form with no grouping, having or ordering; returns an empty list,
	 * never null, when nothing matches.
	 */
	public ArrayList<T> getAllBySelect(String where, String[] whereArgs) throws SecurityException,
			ParseException, IllegalAccessException, InstantiationException, ApiException {
        return getAllBySelect(where, whereArgs, null, null, null);
    }
    public ArrayList<T> getAllBySelect(String where, String[] whereArgs,
            String groupBy, String having, String orderBy ) throws SecurityException,
            ParseException, IllegalAccessException, InstantiationException, ApiException {
        Cursor cursor = null;
        ArrayList<T> cont = new ArrayList<T>();
        // The finally block closes the cursor even when building an object throws midway through
        // the rows.
        try {
            cursor = dbAdapter.getDb().query(tableName, cols,
                    where, whereArgs, groupBy, having, orderBy);
            while(cursor.moveToNext()){
                cont.add(fillNextByCursor(cursor));
            }
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return cont;
    }

    /**
     * The default mapping hands the cursor's current row and T's class to DataUtils;
     * RecipeStepModel and RecipeVideoModel override it.
     */
    public T fillNextByCursor(Cursor cursor) throws SecurityException, ParseException, IllegalAccessException, InstantiationException, ApiException {
		return (T) DataUtils.createObjectFromCursor(cursor, type);
	}


	public Object selectObject(String where, String[] whereArgs) throws SecurityException,
			ParseException, IllegalAccessException, InstantiationException, ApiException {
		Cursor cursor = dbAdapter.getDb().query(tableName, cols, where, whereArgs, null, null, null);
		Object res = null;
		if (cursor.moveToNext())
			res = fillNextByCursor(cursor);
		cursor.close();
		return res;
	}

    public ContentValues toContentValues(T obj)
            throws SecurityException, ParseException, IllegalAccessException, InstantiationException, ApiException {
        // getDeclaredFields covers only fields declared on the object's runtime class, not
        // inherited ones.
        ArrayList<Field> fields = new ArrayList<Field>(Arrays.asList(obj.getClass().getDeclaredFields()));
        filter_nonexported(fields);
        return DataUtils.createContentValuesFromObject(obj, fields.toArray(new Field[fields.size()]));
    }

	/*
	 * Update rows matching where with the values of the given object
	 */
	public void UpdateObject(T uc, String where, String[] whereArgs)
			throws SecurityException, ParseException, IllegalAccessException, InstantiationException, ApiException {
		dbAdapter.getDb().update(tableName, toContentValues(uc), where, whereArgs);
	}

	/*
	 * Name of the primary key column
	 */
	public String getPrimaryKey() {
		return primaryKeyName;
	}
	/*
	 * Delete object by primary key value
	 */
	public void DeleteByID(String id) {
		dbAdapter.getDb().delete(tableName, primaryKeyName + " = ?",
				new String[] { String.valueOf(id) });
	}

	/*
	 * Insert new object, dropping the primary key when it is generated by the database
	 */
	public long Insert(T nval) throws SecurityException, ParseException,
			IllegalAccessException, InstantiationException, ApiException {
        final ContentValues vals = toContentValues(nval);
        if(autoGeneratePrimaryKey) {
            vals.remove(primaryKeyName);
        }
        // Returns SQLite's row id of the new row, or -1 when the insert fails.
        return dbAdapter.getDb().insert(tableName, null, vals);
	}

	/**
	 * Counts by running the full query and reading the cursor's row count.
	 */
	public int Count(String where, String[] whereArgs) {
		Cursor cursor = dbAdapter.getDb().query(tableName, cols, where,
                whereArgs, null, null, null);
        int res = cursor.getCount();
        cursor.close();
        return res;
	}

	/**
	 * Reads from the cursor's current position to its end and leaves closing the cursor to the
	 * caller.
	 */
	public ArrayList<T> getAllFromCursor(Cursor cur)
			throws SecurityException, ParseException, IllegalAccessException,
			InstantiationException, ApiException {
		ArrayList<T> cont = new ArrayList<T>();
		while(cur.moveToNext()) {
			cont.add(fillNextByCursor(cur));
		}
		return cont;
	}


    private void filter_nonexported(ArrayList<Field> fields) {
        Iterator<Field> iterator = fields.iterator();
        while (iterator.hasNext()) {
            Field field = iterator.next();
            if(contains_nonexported(field.getDeclaredAnnotations()))
                iterator.remove();
        }
	}

    /**
     * True when any annotation is NoDBSync; NoDBSync has runtime retention, so
     * getDeclaredAnnotations can see it.
     */
    private boolean contains_nonexported(Annotation[] annot) {
        boolean result = false;
        for (int i = 0; i < annot.length; i++) {
            if(annot[i].annotationType() == NoDBSync.class) {
                result = true;
            }
        }
        return result;
    }
}
