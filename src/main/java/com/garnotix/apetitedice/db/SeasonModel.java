/*
 * Reads seasons from the "season" table and derives counts, a price, categories and image lists
 * for a season from the category, recipe and tips tables. Queries over a season's contents keep
 * only category, recipe and tip rows whose delete flag is 0 and whose public flag is 1. The count
 * and price loaders write their results into the season passed in. The finder methods map a
 * category, recipe or tip id to its season, and report any error before returning null.
 */
package com.garnotix.apetitedice.db;

import android.database.Cursor;

import com.garnotix.apetitedice.model.Category;
import com.garnotix.apetitedice.model.Season;
import com.garnotix.apetitedice.tools.ApiException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.acra.ErrorReporter;

public class SeasonModel extends Model<Season> {

    public SeasonModel(DatabaseAdapter dbAdapter) {
        super(dbAdapter, "season", "idseason", Season.class);
    }

    /**
     * Type 1 fills the recipe count and type 2 the video count; each total also includes tips of
     * that type when the season has tips enabled.
     */
    public void LoadRecipeCount(Season season) {
        season.setRecipe_count(getTypeRecipeCount(1, season));
        season.setVideo_count(getTypeRecipeCount(2, season));
    }

    public void LoadCategoryCount(Season season) {
        Cursor cursor = null;
        try {
            // Because the ids are distinct, the row count equals the number of public, undeleted
            // categories in the season.
            cursor = dbAdapter
                    .getReadableDb()
                    .rawQuery(
                            "select distinct c.idcategory from category c where c.season_idseason=? and c.delete_category=0 and c.public_category=1",
                            new String[]{String.valueOf(season.getIdseason())});
            season.setCategory_count(cursor.getCount());
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public void LoadChapterPrice(Season season) throws ApiException {
        Cursor cursor = null;
        try {
            cursor = dbAdapter
                    .getReadableDb()
                    .rawQuery(
                            "select c.price_category from category c where c.season_idseason=? and c.delete_category=0 and c.price_category > 0 and c.public_category=1",
                            new String[]{String.valueOf(season.getIdseason())});
            // Only the first row with a positive price is used; with no such row the season's
            // chapter price is left unchanged. The query has no order by, so SQLite decides which
            // row comes first.
            if (cursor.moveToNext())
                season.setChapterPrice(cursor.getFloat(0));
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public ArrayList<Category> getCategories(Season s) throws ApiException {
        Cursor cursor = null;
        try {
            cursor = dbAdapter
                    .getReadableDb()
                    .rawQuery(
                            "select c.* from category c where c.season_idseason=? and c.delete_category=0 and c.public_category=1",
                            new String[]{String.valueOf(s.getIdseason())});
            // The list is built from the cursor here, before the finally block closes it.
            CategoryModel cModel = new CategoryModel(dbAdapter);
            return cModel.getAllFromCursor(cursor);
        } catch (SecurityException e) {
            throw new ApiException(e);
        } catch (ParseException e) {
            throw new ApiException(e);
        } catch (IllegalAccessException e) {
            throw new ApiException(e);
        } catch (InstantiationException e) {
            throw new ApiException(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * For example, a season with 4 matching type-1 recipes and tips enabled with 2 type-1 tips
     * returns 6. A recipe counts only when both it and its category are public and undeleted.
     */
    private int getTypeRecipeCount(int type, Season season) {
        int result = 0;
        Cursor cursor = dbAdapter
                .getReadableDb()
                .rawQuery(
                        "select distinct r.idrecipe from category cat, recipe r where cat.season_idseason=? and r.category_idcategory = cat.idcategory and cat.delete_category=0 and cat.public_category=1 and r.delete_recipe=0 and r.public_recipe=1 and r.type_recipe=?",
                        new String[]{season.getIdseason().toString(), "" + type});
        try {
            result += cursor.getCount();
        } finally {
            cursor.close();
        }
        // The tips query takes the same type value, matched against type_tips.
        if (season.getTips()) {
            cursor = dbAdapter
                    .getReadableDb()
                    .rawQuery(
                            "select distinct t.idtips from tips t where t.delete_tips=0 and t.public_tips=1 and t.season_idseason=? and t.type_tips=?",
                            new String[]{season.getIdseason().toString(), "" + type});
            try {
                result += cursor.getCount();
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    public java.util.ArrayList<Season> getAllSorted() throws SecurityException, ParseException, IllegalAccessException,
            InstantiationException, ApiException {
        // Only undeleted seasons are loaded; no public flag is checked for seasons.
        ArrayList<Season> seasonData = getAllBySelect("delete_season=0", null);
        Collections.sort(seasonData, new Comparator<Season>() {
            @Override
            public int compare(Season lhs, Season rhs) {
                // Ascending by position; getPosition must be non-null because intValue is called
                // on it.
                return lhs.getPosition().intValue() - rhs.getPosition().intValue();
            }
        });
        return seasonData;
    }

    /**
     * Collects image names in this order: category images, then the recipe image files of those
     * categories, then tip images, then the season's own tiptricks image. Returns null if the
     * first query gives no cursor or if anything throws.
     */
    public ArrayList<String> getAllImages(int seasonId) {
        ArrayList<String> imagesArray = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // Builds a comma-separated list of the season's category ids for the second query's in
            // clause.
            StringBuilder sb = new StringBuilder("");
            cursor = dbAdapter
                    .getReadableDb()
                    .rawQuery(
                            "select cat.* from category cat where cat.season_idseason = ? and cat.delete_category = 0 and cat.public_category = 1",
                            new String[]{String.valueOf(seasonId)});
            if (cursor == null)
                return null;
            while (cursor.moveToNext()) {
                imagesArray.add(cursor.getString(cursor.getColumnIndexOrThrow("image_category")));
                sb.append(cursor.getInt(cursor.getColumnIndexOrThrow("idcategory")));
                sb.append(",");
            }
            cursor.close();
            cursor = null;
            cursor = dbAdapter
                    .getReadableDb()
                    .rawQuery(
                            "select recim.name_recipeimage, recim.file_recipeimage from recipe rec, recipe_image recim where rec.category_idcategory in ("
                                    + sb.substring(0, Math.max(sb.length() - 1, 0))
                                    + ") and rec.idrecipe = recim.recipe_idrecipe and rec.delete_recipe = 0 and rec.public_recipe = 1",
                            null);
            // A null cursor here returns the category images gathered so far rather than null.
            if (cursor == null)
                return imagesArray;
            while (cursor.moveToNext()) {
                imagesArray.add(cursor.getString(cursor.getColumnIndexOrThrow("file_recipeimage")));
            }
            cursor.close();
            cursor = null;
            cursor = dbAdapter
                    .getReadableDb()
                    .rawQuery(
                            "select tips.* from tips where tips.delete_tips=0 and tips.public_tips=1 and tips.season_idseason=?",
                            new String[]{String.valueOf(seasonId)});
            if (cursor == null)
                return imagesArray;
            while (cursor.moveToNext()) {
                imagesArray.add(cursor.getString(cursor.getColumnIndexOrThrow("image_tips")));
            }
            // The season is looked up again by id so that its tiptricks image can be added last.
            Season s = getObjectById(String.valueOf(seasonId));
            imagesArray.add(s.getTiptricks_image());
            return imagesArray;
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.getInstance().handleException(e);
            return null;
        } finally {
            // Closes whichever cursor is still open; the earlier ones were closed and set to null
            // as the method went on.
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Reads the category's season id, then loads that season. Returns null when the category is
     * missing or when an error occurs; the error is reported rather than thrown.
     */
    public Season getForCategory(int idcategory) {
        try {
            Cursor cat = dbAdapter.getReadableDb().query("category", new String[]{"season_idseason"},
                    "idcategory=?", new String[]{String.valueOf(idcategory)}, null, null, null);
            try {
                if (cat.moveToNext())
                    return getObjectById(String.valueOf(cat.getInt(0)));
            } finally {
                cat.close();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            ErrorReporter.getInstance().handleException(ex);
        }
        return null;
    }

    /**
     * Joins recipe to category to find the recipe's season. No delete or public flags are checked
     * here, so hidden recipes still resolve to a season.
     */
    public Season getForRecipe(int idrecipe) {
        try {
            Cursor recipe = dbAdapter
                    .getReadableDb()
                    .rawQuery(
                            "select c.season_idseason from category c, recipe r where c.idcategory=r.category_idcategory and r.idrecipe=?",
                            new String[]{String.valueOf(idrecipe)});
            try {
                if (recipe.moveToNext())
                    return getObjectById(String.valueOf(recipe.getInt(0)));
            } finally {
                recipe.close();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            ErrorReporter.getInstance().handleException(ex);
        }
        return null;
    }

    /**
     * Follows the same pattern as the category lookup, reading season_idseason from the tips row.
     */
    public Season getForTip(int idtip) {
        try {
            Cursor tip = dbAdapter.getReadableDb().query("tips", new String[]{"season_idseason"},
                    "idtips=?", new String[]{String.valueOf(idtip)}, null, null, null);
            try {
                if (tip.moveToNext())
                    return getObjectById(String.valueOf(tip.getInt(0)));
            } finally {
                tip.close();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            ErrorReporter.getInstance().handleException(ex);
        }
        return null;
    }
}
