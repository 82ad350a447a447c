/*
 * Table access for recipe_video with hand-written mappings in cols order, storing the added and
 * updated dates as millisecond timestamps.
 */
package com.garnotix.apetitedice.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.garnotix.apetitedice.model.RecipeVideo;

import java.util.Date;

public class RecipeVideoModel extends Model<RecipeVideo> {
    public final static String recipe_video_table = "recipe_video";

    public RecipeVideoModel(DatabaseAdapter dbAdapter) {
        super(dbAdapter, recipe_video_table, RecipeVideo.class);
        cols = new String[]{"idrecipevideo",
                "recipe_idrecipe",
                "file_recipevideo",
                "added_recipevideo",
                "updated_recipevideo"};
        primaryKeyName = cols[0];
    }

    @Override
    public RecipeVideo fillNextByCursor(Cursor cursor) {
        RecipeVideo video = new RecipeVideo();
        video.setIdrecipevideo(cursor.getInt(0));
        video.setRecipe_idrecipe(cursor.getInt(1));
        video.setFile_recipevideo(cursor.getString(2));
        video.setAdded_recipevideo(new Date(cursor.getLong(3)));
        video.setUpdated_recipevideo(new Date(cursor.getLong(4)));
        return video;
    }

    @Override
    public ContentValues toContentValues(RecipeVideo video) {
        ContentValues vals = new ContentValues();
        // The id is included; Insert removes it while autoGeneratePrimaryKey is true.
        vals.put(cols[0], video.getIdrecipevideo());
        vals.put(cols[1], video.getRecipe_idrecipe());
        vals.put(cols[2], video.getFile_recipevideo());
        vals.put(cols[3], video.getAdded_recipevideo().getTime());
        vals.put(cols[4], video.getUpdated_recipevideo().getTime());
        return vals;
    }
}
