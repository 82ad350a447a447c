/*
 * Holds one note attached to a recipe id, with a title, text and a Date. Setters store values as
 * given, except that setId_notes also writes a log entry first.
 */
package com.garnotix.apetitedice.model;

import android.util.Log;

import java.util.Date;

public class Notes {
    private static final String TAG = "ApetitOnline|Note";
    private Integer id_notes;
    private Integer recipe_idrecipe;
    private String title_notes;
    private String text_notes;
    private Date date_notes;

    public Notes() {
    }

    public Integer getId_notes() {
        return id_notes;
    }

    public void setId_notes(Integer id_notes) {
        // Writes a verbose-level Android log line before storing the value. String concatenation
        // turns a null id into the text "null", so a null argument does not throw here.
        Log.v(TAG,"SEDIDNOTES"+id_notes);
        this.id_notes = id_notes;
    }

    public Integer getRecipe_idrecipe() {
        return recipe_idrecipe;
    }

    public void setRecipe_idrecipe(Integer recipe_idrecipe) {
        this.recipe_idrecipe = recipe_idrecipe;
    }

    public String getTitle_notes() {
        return title_notes;
    }

    public void setTitle_notes(String title_notes) {
        this.title_notes = title_notes;
    }

    public String getText_notes() {
        return text_notes;
    }

    public void setText_notes(String text_notes) {
        this.text_notes = text_notes;
    }

    public Date getDate_notes() {
        return date_notes;
    }

    public void setDate_notes(Date date_notes) {
        this.date_notes = date_notes;
    }
}
