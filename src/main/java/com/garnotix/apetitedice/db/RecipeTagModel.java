/*
 * Searches public, non-deleted recipes in given categories by a set of tags and by text.
 * getTagFromFilter counts how many filter tags each recipe carries; getRecipeByTag keeps only
 * recipes carrying all of them, then runs one query matching the text against titles and one
 * against ingredient names, merging both results into a title-ordered set.
 */
package com.garnotix.apetitedice.db;

import android.database.Cursor;
import android.util.Log;

import com.garnotix.apetitedice.model.Recipe;
import com.garnotix.apetitedice.model.RecipeTag;
import com.garnotix.apetitedice.model.Tag;
import com.garnotix.apetitedice.tools.ApiException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.TreeSet;

public class RecipeTagModel extends RecipesModel {
	private final DatabaseAdapter adapter;
	private Comparator<Recipe> compar ;
	private final String TAG = "ApetitOnline|RecipeTagModel";
	private final Comparator<RecipeTag> comparTag;
	public RecipeTagModel(DatabaseAdapter dbAdapter) {
		super(dbAdapter);
		this.adapter = dbAdapter;
		// Orders by title ignoring case, so the TreeSet keeps one recipe per such title and drops
		// later ones with the same title.
		compar = new Comparator<Recipe>() {
			@Override
			public int compare(Recipe t, Recipe t1) {
				return t.getTitle_recipe().compareToIgnoreCase(t1.getTitle_recipe());
			}
		};
		comparTag = new Comparator<RecipeTag>() {
			@Override
			public int compare(RecipeTag t, RecipeTag t1) {
				if (t.getTag_idtag() == t1.getTag_idtag() && t1.getRecipe_idrecipe() == t.getRecipe_idrecipe()){
					Log.v(TAG, t1.getRecipe_idrecipe() + " " + t.getRecipe_idrecipe());
					return 0;
				}
				return 1;
			}
		};
	}


	/*
	 * Number of matching filter tags per recipe id
	 */
	private TreeMap<Integer, Integer> getTagFromFilter(ArrayList<Tag> filter) throws InstantiationException, SecurityException, ParseException, IllegalAccessException, ApiException {
		// Needs a non-empty filter, which getRecipeByTag ensures; tag ids are written into the SQL
		// as numbers.
		String select = "select distinct r.tag_idtag, r.recipe_idrecipe from recipe_tag r where ";
		int counter = 0;
		for (Tag t : filter) {
			if (counter != 0)
				select += " OR ";
			select += " r.tag_idtag = " + t.getIdtag() + " ";
			counter++;
		}
		Cursor c = adapter.getDb().rawQuery(select, null);
		Log.v(TAG, select);
		RecipeTagRowModel rowModel = new RecipeTagRowModel(adapter);
		RecipeTag[] rTag =rowModel.getAllFromCursor(c).toArray(new RecipeTag[c.getCount()]);
			c.close();
		// With tags 3 and 7 and rows (3,12), (7,12), (3,15), the map becomes 12 to 2 and 15 to 1;
		// distinct keeps a doubled row from counting twice.
		TreeMap<Integer, Integer> tMap = new TreeMap<Integer, Integer>();
		Integer i;
		for (RecipeTag re : rTag) {
			if (tMap.containsKey(re.getRecipe_idrecipe())) 
				i = tMap.get(re.getRecipe_idrecipe()) +1;
			else 
				i = 1;
			tMap.put(re.getRecipe_idrecipe(), i);
		}
		return tMap;
	}
	public TreeSet<Recipe> getRecipeByTag(ArrayList<Tag> filter, String searchString,
            String chapters) throws SecurityException,
            ParseException, IllegalAccessException, InstantiationException, ApiException {
		TreeMap<Integer, Integer> tMap = null;
		// tMap stays null when there is no tag filter, so no id condition is added.
		if (filter != null && filter.size() > 0) {
			tMap = getTagFromFilter(filter);
		}
		// select matches the text against titles; select1 joins parts and ingredients to match it
		// against ingredient names.
		String select = "select r.* from recipe r ";
        String select1 = "select r.* from recipe r ";
		if (searchString != null && !"".equals(searchString.trim())) {
			select1 += ", recipe_part rp, ingredients i ";
		}
		ArrayList<String> queryArgs = new ArrayList<String>();
		// Chapter values become bound arguments ahead of the search pattern, matching the
		// placeholder order in both queries, so one argument array serves each.
		String chapterPlaceholders = placeholdersFor(chapters, queryArgs);
		select += " where r.category_idcategory in ("+ chapterPlaceholders+") AND r.public_recipe = 1 AND r.delete_recipe = 0  ";
        select1 += " where r.category_idcategory in ("+ chapterPlaceholders+") AND r.public_recipe = 1 AND r.delete_recipe = 0  ";
		int count = 0;
		if (tMap != null) {
			// only recipes carrying every filter tag, at most 20
			for (Integer i : tMap.keySet()) {
				Log.v(TAG, "+"+ i + " " + tMap.get(i));
				// Keys iterate in ascending order, so the lowest matching recipe ids are the ones
				// kept.
				if (tMap.get(i) == filter.size()) {
					Log.v(TAG, "+"+ i + " " + tMap.get(i));

					if (count == 0){
						select += "AND ( ";
                        select1 += "AND ( ";
                    }
					if (count != 0) {
						select += " OR ";
                        select1 += " OR ";
                    }
					select += " r.idrecipe = " + i + " ";
                    select1 += " r.idrecipe = " + i + " ";
                    count++;
					if (count== 20)
						break;
				}
			}
		}
		// A tag filter that no recipe fully matches returns null rather than an empty set.
		if (count == 0 && filter != null && filter.size() != 0) {
			return null;
		}
		if (count != 0){
			select += " ) ";
            select1 += " ) ";
        }
		// Blank text adds no LIKE condition, and then select and select1 differ only in their from
		// clause, so both run unfiltered by text.
		if (searchString != null && !"".equals(searchString.trim())) {
			select += " AND r.title_recipe_wod LIKE ?";
            select1 += " AND r.idrecipe = rp.recipe_idrecipe AND rp.idrecipepart = i.recipepart_idrecipepart " +
					"AND i.name_ingredients_wod LIKE ?";
			queryArgs.add("%" + searchString + "%");
		}
		String[] searchArgs = queryArgs.toArray(new String[queryArgs.size()]);
		select += " group by r.idrecipe ";
        select1 += " group by r.idrecipe ";
		// Search text shorter than 3 characters, or none, caps each query at 10 rows.
		if (searchString == null || searchString.length() < 3)
		{
			select += " LIMIT 10";
            select1 += " LIMIT 10";
		}
		Cursor c = adapter.getDb().rawQuery(select, searchArgs);
		Log.v(TAG, select);
		RecipesModel model = new RecipesModel(adapter);
		TreeSet<Recipe> r = new TreeSet<Recipe>(compar);
		Recipe rec[] = model.getAllFromCursor(c).toArray(new Recipe[c.getCount()]);
		if (rec != null) {
			for (Recipe re : rec) {
				r.add(re);
			}
		}
		rec = null;
		c.close();
		Log.v(TAG, select1);
		c = adapter.getDb().rawQuery(select1, searchArgs);
		rec = model.getAllFromCursor(c).toArray(new Recipe[c.getCount()]);
		if (rec != null) {
			for (Recipe re : rec) {
				r.add(re);
			}
		}
		c.close();
		return r;
	}

	/**
	 * Splits list on commas, trims each piece, skips empty ones and adds a ? per value; "4, 7,,9"
	 * gives "?,?,?" with args 4, 7 and 9.
	 */
	private static String placeholdersFor(String list, ArrayList<String> args) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String part : list.split(",")) {
				String value = part.trim();
				if (value.length() == 0)
					continue;
				if (sb.length() > 0)
					sb.append(',');
				sb.append('?');
				args.add(value);
			}
		}
		return sb.toString();
	}
}
