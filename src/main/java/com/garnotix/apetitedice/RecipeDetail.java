/*
 * Shows one recipe, chosen by the "idrecipe" intent extra, and lets the user share it, toggle it
 * as a favourite, play its video, copy ingredients to the shopping list and keep a note on it.
 * onCreate loads the recipe through RecipesModel, or reuses the copy retained in InstanceData
 * across a configuration change, then builds the makings, portions, ingredient rows, steps and
 * extra text from it. Each ingredient row's checkbox gets the ingredient id as its view id, and
 * that id is the key into the ingredients map that addToShoppingList reads. The note is read in
 * onResume and written back, inserted or deleted in onPause, with the two sharing the note and
 * notesText fields.
 */
package com.garnotix.apetitedice;

import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnotix.apetitedice.cache.MultimediaCache;
import com.garnotix.apetitedice.db.DataUtils;
import com.garnotix.apetitedice.db.FavoriteModel;
import com.garnotix.apetitedice.db.Model;
import com.garnotix.apetitedice.db.RecipesModel;
import com.garnotix.apetitedice.model.Ingredients;
import com.garnotix.apetitedice.model.Notes;
import com.garnotix.apetitedice.model.Recipe;
import com.garnotix.apetitedice.model.RecipeImage;
import com.garnotix.apetitedice.model.RecipeMaking;
import com.garnotix.apetitedice.model.RecipePart;
import com.garnotix.apetitedice.model.RecipeStep;
import com.garnotix.apetitedice.tools.ApiException;
import com.garnotix.apetitedice.view.MuseoCheckBox;
import com.garnotix.apetitedice.view.MuseoEditText;
import com.garnotix.apetitedice.view.MuseoTextView;
import com.garnotix.apetitedice.view.components.MenuItem;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acra.ErrorReporter;

public class RecipeDetail extends AApetitActivity
{

    /**
     * Holder for the loaded recipe that survives a configuration change:
     * onRetainCustomNonConfigurationInstance hands it out and onCreate takes it back, so the
     * database is not queried again.
     */
    class InstanceData
    {
        Recipe mRecipe;
    }
    /**
     * Null until onCreate restores or creates it; every later handler reaches the recipe through
     * it.
     */
    private InstanceData mInstance = null;
    private Resources res;
    private final String TAG = "ApetitOnline|RecipeDetail";
    //update NOTEs
    private Model<Notes>  notesM;
    private MuseoEditText notesText;
    /**
     * Recipe id from the intent, 0 when the extra is absent; it both selects the recipe and keys
     * the note row.
     */
    private int           idrecipe;
    /**
     * The note row for this recipe as last read by setNotesHandler, or null when none exists;
     * updateNote picks insert, update or delete from it.
     */
    private Notes         note;
    /**
     * Menu item that opened the screen: Search hides the search bar and goToNote scrolls to the
     * notes when focus changes.
     */
    private MenuItem      type;

    @Override
    protected void onCreate(Bundle icicle)
    {

        // Both flags are assigned ahead of super.onCreate, where the base activity does its own
        // setup.
        resizableFont = true;

        omitSponsorBar = true;

        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A saved state means the activity is being recreated, so the retained holder is fetched;
        // if nothing was retained, mInstance stays null and the recipe is loaded again below.
        if(icicle != null)
        {
            mInstance = (InstanceData)getLastCustomNonConfigurationInstance();
        }
        // Starts from an empty id-to-ingredient map, which the ingredient loop below fills.
        ingredients.clear();
        type = MenuItem.valueOf(getIntent().getStringExtra("type"));
        idrecipe = getIntent().getIntExtra("idrecipe", 0);

        if(type != null && type == MenuItem.Search)
        {
            findViewById(R.id.searchBar).setVisibility(View.GONE);
        }
        if(mInstance == null)
        {
            mInstance = new InstanceData();

            // A missing id is sent to the crash reporter instead of being loaded, and mRecipe
            // stays unset.
            if(idrecipe == 0)
            {
                ErrorReporter.getInstance().handleException(new ApiException("Nebyl předán parametr idrecipe. Nemohu nahrát data receptu."));
            }
            else
            {
                try
                {
                    // The recipe row is fetched by id and LoadDetails is then run on it; any
                    // failure shows a fatal error and leaves onCreate before the layout is set.
                    RecipesModel dbModel = new RecipesModel(adapter);
                    mInstance.mRecipe = dbModel.getObjectById(String.valueOf(idrecipe));
                    dbModel.LoadDetails(mInstance.mRecipe);
                } catch(Exception ex)
                {
                    ex.printStackTrace();
                    showFatalError(ex);
                    return;
                }
            }
        }
        // The layout is set only once a recipe object is in hand, since everything below reads
        // from it.
        setContentViewNoScroll(R.layout.recipe_detail);

        LayoutInflater inflater      = LayoutInflater.from(this);
        RecipeImage    recipeImage   = mInstance.mRecipe.getImage();
        if(recipeImage != null)
        {
            ImageView recipeDetailImage = (ImageView)findViewById(R.id.recipeDetailImage);
            try
            {
                // The cached bitmap is scaled to the view's width once it is measured; an
                // IOException is only logged and leaves the image empty.
                fitSize(recipeDetailImage, MultimediaCache.getInstance(getApplicationContext()).getImage(recipeImage.getFile_recipeimage()));
            } catch(IOException e)
            {
                e.printStackTrace();
            }
        }

        // The play button is hidden for recipes not marked as video.
        if(!mInstance.mRecipe.isVideo())
            findViewById(R.id.recipe_detail_play_button).setVisibility(View.GONE);

        FavoriteModel favModel = new FavoriteModel(adapter);
        updateFavoriteIndicator(favModel.getIsFavorite(mInstance.mRecipe));

        res = getResources();
        MuseoTextView modelTV = (MuseoTextView)findViewById(R.id.recipe_description);
        // The description is stored as HTML and is shown as plain text with its markup dropped.
        modelTV.setText(Html.fromHtml(mInstance.mRecipe.getDescription_recipe()).toString());

        RecipeMaking[] makings                = mInstance.mRecipe.getMakings();
        LinearLayout   recipeMakingsLayout    = (LinearLayout)findViewById(R.id.recipe_makings);
        // One row per making, each with its name, its duration and an icon.
        for(RecipeMaking making : makings)
        {
            View         makingItem = inflater.inflate(R.layout.recipe_making_item, recipeMakingsLayout, false);
            String       makingName = making.getMaking().getName_making();
            MuseoTextView mtv        = (MuseoTextView)makingItem.findViewById(R.id.making_name);
            mtv.setText(makingName + ":");

            int    timeValue = making.getTime_recipemaking();
            String timeText  = "min";
            // Type 0 is minutes and 1 is hours, each with the plural form for the count; any other
            // type leaves the literal "min". Example: time 2 with type 1 gives the hourCount
            // plural for 2.
            switch(making.getTimetype_making())
            {
                case 0:
                timeText = res.getQuantityString(R.plurals.minuteCount, timeValue, timeValue);
                break;
                case 1:
                timeText = res.getQuantityString(R.plurals.hourCount, timeValue, timeValue);
                break;
            }

            // The icon set right after this is the time icon only for a making named "Příprava"
            // (case ignored) and the pot for all others.
            mtv = (MuseoTextView)makingItem.findViewById(R.id.making_time);
            mtv.setText(timeText);
            ((ImageView)makingItem.findViewById(R.id.making_icon)).setImageResource(makingName.equalsIgnoreCase("Příprava") ? R.drawable.time : R.drawable.pot);

            recipeMakingsLayout.addView(makingItem);
        }

        // A closing row, built from the same layout, shows the number of persons and the portioned
        // unit name, or no unit when the recipe has none.
        View portionsItem = inflater.inflate(R.layout.recipe_making_item, recipeMakingsLayout, false);

        ((MuseoTextView)portionsItem.findViewById(R.id.making_name)).setText(R.string.recipe_detail_portion_count);

        ((MuseoTextView)portionsItem.findViewById(R.id.making_time)).setText(mInstance.mRecipe.getNumberofpersons_recipe() + " " + (mInstance.mRecipe.getPortioned() == null ? "" : mInstance.mRecipe.getPortioned().getName_portioned()));
        ((ImageView)portionsItem.findViewById(R.id.making_icon)).setImageResource(R.drawable.portions);

        recipeMakingsLayout.addView(portionsItem);

        MuseoTextView recipeName = (MuseoTextView)findViewById(R.id.recipe_detail_recipe_name);

        recipeName.setText(mInstance.mRecipe.getTitle_recipe());

        MuseoTextView mtv;
        MuseoCheckBox mcb;

        ViewGroup vg;

        ingredienceList = (LinearLayout)findViewById(R.id.ingredienceList);

        RecipePart[] parts = mInstance.mRecipe.getPart();

        // Each part gets a pink heading unless its name is "-", followed by its ingredients in
        // position order.
        for(RecipePart part : parts)
        {
            if(!"-".equals(part.getName_recipepart()))
            {
                MuseoTextView tv = new MuseoTextView(getApplicationContext());

                tv.setText(part.getName_recipepart());
                // Horizontal padding is the full margin and vertical padding half of it; a margin
                // of 16 px gives 16 left and right, 8 top and bottom.
                int p = (int)res.getDimension(R.dimen.shopping_list_recipe_margin);
                tv.setPadding(p, p / 2, p, p / 2);
                tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                tv.setTextSize(res.getDimension(R.dimen.recipe_detail_font1));

                tv.setTextColor(getResources().getColor(R.color.pink));
                ingredienceList.addView(tv);
            }
            // Ingredients are selected by part id, bound as a string parameter, and sorted by
            // position ascending.
            Cursor ingCursor = adapter.getReadableDb().rawQuery("select ing.* from " + "ingredients ing, " + "recipe_part rp " + "where ing.recipepart_idrecipepart = rp.idrecipepart AND rp.idrecipepart=? order by ing.position_ingredients ASC", new String[]
            {
                String.valueOf(part.getIdrecipepart())
            });

            while(ingCursor.moveToNext())
            {
                try
                {
                    // Each row is mapped onto an Ingredients object; a row that fails is logged
                    // and skipped while the rest are still shown.
                    Ingredients ing = (Ingredients)DataUtils.createObjectFromCursor(ingCursor, Ingredients.class);

                    vg = (ViewGroup)getLayoutInflater().inflate(R.layout.ingredients_item, null);
                    mtv = (MuseoTextView)vg.findViewById(R.id.shopping_title);
                    mtv.setText(ing.getName_ingredients());
                    mtv.setTextColor(res.getColor(R.color.textColor));
                    mcb = (MuseoCheckBox)vg.findViewById(R.id.shopping_selected);

                    // The checkbox id is set to the ingredient id so addToShoppingList can look
                    // the ingredient up from the view; a repeated id overwrites the earlier map
                    // entry.
                    mcb.setId(ing.getIdingredients());

                    // The box starts ticked when this ingredient of this part is already on the
                    // shopping list.
                    mcb.setChecked(isOnShoppingList(ing));

                    ingredienceList.addView(vg);

                    ingredients.put(ing.getIdingredients(), ing);

                } catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            ingCursor.close();
        }

        TableLayout rdp = (TableLayout)findViewById(R.id.recipe_detail_preparation);

        RecipeStep[] steps = mInstance.mRecipe.getSteps();

        // Steps are numbered from 1 by their order in the array, not by any field of the step.
        for(int step = 0; step < steps.length; step++)
        {
            View recipeStepView = inflater.inflate(R.layout.recipe_step, rdp, false);

            ((MuseoTextView)recipeStepView.findViewById(R.id.step_number)).setText(String.valueOf(step + 1));
            ((TextView)recipeStepView.findViewById(R.id.step_text)).setText(steps[step].getDescription_recipestep());

            rdp.addView(recipeStepView);
        }


        String extraText = mInstance.mRecipe.getMore_recipe();
        // The extra section is hidden for null or empty text; otherwise its HTML is kept as spans.
        if(extraText == null || extraText.length() == 0)
        {
            findViewById(R.id.recipe_extra).setVisibility(View.GONE);
        }
        else
        {
            MuseoTextView extraTV = (MuseoTextView)findViewById(R.id.recipe_extra_content);
            extraTV.setText(Html.fromHtml(extraText), TextView.BufferType.SPANNABLE);
        }

        // Keeps the keyboard hidden on entry even though the notes editor is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public void onWindowFocusChanged(boolean b)
    {
        super.onWindowFocusChanged(b);

        // Runs on every focus change, gained or lost. getTop is relative to the direct parent, so
        // the display height is added to go past it, and ScrollView.scrollTo clamps the value to
        // the scrollable range.
        if(type == MenuItem.goToNote)
        {
            ScrollView    scroll      = (ScrollView)findViewById(R.id.recipeScroll);
            LinearLayout  notes       = (LinearLayout)findViewById(R.id.notes_cont);
            scroll.scrollTo(0, notes.getTop() + getWindowManager().getDefaultDisplay().getHeight());

        }

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Hands the loaded recipe to the next instance, which reads it in onCreate.
        return mInstance;
    }

    public void buttonClick(View v)
    {
        // Dispatches by the clicked view's id; ids not listed here do nothing.
        switch(v.getId())
        {
            case R.id.recipe_share:
            // An IOException while reading the cached image is sent to the crash reporter and
            // nothing is shared.
            try
            {
                // A recipe without an image is shared without a picture.
                share(this, mInstance.mRecipe.getImage() == null ? null : MultimediaCache.getInstance(getApplicationContext()).getImage(mInstance.mRecipe.getImage().getFile_recipeimage()), mInstance.mRecipe.getTitle_recipe(), Html.fromHtml(mInstance.mRecipe.getDescription_recipe()).toString());
            } catch(IOException e)
            {
                ErrorReporter.getInstance().handleException(e);
            }
            break;
            case R.id.recipe_list_shop_list_add_all:
            addToShoppingList(true);
            break;
            case R.id.recipe_list_shop_list_add_selected:
            addToShoppingList(false);
            break;
            case R.id.recipe_detail_note_button:
            // Both views are looked up through the window's decor view.
            View windowDecorView = getWindow().getDecorView();
            ScrollView scr = (ScrollView)windowDecorView.findViewById(R.id.recipeScroll);
            LinearLayout noteCont = (LinearLayout)windowDecorView.findViewById(R.id.notes_cont);
            // sum the offsets of all parents up to the scroll view
            int y = noteCont.getTop();
            View parentView = (View)noteCont.getParent();
            // Walks up until the scroll view, adding each ancestor's top; noteCont at 40 inside a
            // container at 1200 that sits in the scroll view gives y = 1240.
            while(parentView != scr)
            {
                y += parentView.getTop();
                parentView = (View)parentView.getParent();
            }
            scr.scrollTo(0, y);
            break;
        }

    }

    /**
     * Walks the ingredient rows, skipping part headings because only a LinearLayout whose first
     * child is a MuseoCheckBox counts, and inserts shopping list rows in one transaction. With all
     * set, every row is taken and its box ticked; otherwise only ticked rows are taken.
     */
    private void addToShoppingList(boolean all)
    {
        int c = 0;
        adapter.getDb().beginTransaction();
        try
        {
            for(int i = 0; i < ingredienceList.getChildCount(); i++)
            {
                View obj = ingredienceList.getChildAt(i);
                if(obj instanceof LinearLayout)
                {
                    LinearLayout ll = (LinearLayout)obj;
                    obj = ll.getChildAt(0);

                    if(obj instanceof MuseoCheckBox)
                    {
                        MuseoCheckBox cb = (MuseoCheckBox)obj;
                        if(cb.isChecked() || all)
                        {
                            // The checkbox id was set to the ingredient id in onCreate, so this is
                            // the matching ingredient.
                            Ingredients ing = ingredients.get(cb.getId());
                            // Ingredients already on the list are skipped, so a second press adds
                            // no duplicates and c counts only new rows.
                            if(!isOnShoppingList(ing))
                            {
                                ContentValues cv = new ContentValues();
                                cv.put("ingredients_idingredients", ing.getIdingredients());
                                cv.put("recipepart_idrecipepart", ing.getRecipepart_idrecipepart());
                                adapter.getDb().insert("shopping_recipe", null, cv);
                                c++;
                                if(all)
                                {
                                    cb.setChecked(true);
                                }
                            }
                        }
                    }
                }
            }
            // Marked successful only after the whole loop, so an exception inside it makes
            // endTransaction roll back every insert.
            adapter.getDb().setTransactionSuccessful();
        } finally
        {
            adapter.getDb().endTransaction();
        }
        // Counts of 0 and 1 both show the singular message; only 2 or more show the plural.
        Toast.makeText(this, (c > 1) ? R.string.copyToShoppingListPlural : R.string.copyToShoppingList, Toast.LENGTH_LONG).show();
    }

    /**
     * Counts shopping list rows matching both the ingredient id and its part id; any failure,
     * including a null ingredient, gives false.
     */
    private boolean isOnShoppingList(Ingredients ing)
    {
        boolean b;

        try
        {
            Cursor c = adapter.getReadableDb().query("shopping_recipe", new String[]
            {
                "count(*)"
            }, "ingredients_idingredients=? and recipepart_idrecipepart=?", new String[]
            {
                String.valueOf(ing.getIdingredients()), String.valueOf(ing.getRecipepart_idrecipepart())
            }, null, null, null);
            try
            {
                c.moveToFirst();
                b = c.getInt(0) > 0;
            } finally
            {
                c.close();
            }
        } catch(Throwable e)
        {
            b = false;
        }

        return b;
    }

    /**
     * Names containing "./" are passed as the filename parameter of an HTTP query; others are
     * reduced to their last path segment and opened with the vnd.youtube scheme, so "watch/abc123"
     * becomes "abc123" and a name with no slash is used whole.
     */
    public void onPlayVideo(View v)
    {
        String videoName = mInstance.mRecipe.getVideo_recipe();
        if(videoName == null || videoName.length() == 0)
        {
            Toast.makeText(this, R.string.recipe_no_video, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent videoIntent;
        if(videoName.contains("./"))
        {
            videoIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10/api/query/video?app_id=YOUR_APP_ID&filename="+videoName));
        }
        else
        {
            videoName = videoName.substring(videoName.lastIndexOf("/") + 1);
            videoIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + videoName));
        }

        try
        {
            // Without an app to handle the intent, startActivity throws and the failure toast is
            // shown.
            startActivity(videoIntent);
        } catch(Exception ex)
        {
            ex.printStackTrace();
            Toast.makeText(this, R.string.recipe_detail_video_failed, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Reads the current state from the database rather than from the icon, flips it and writes it
     * back; a write failure shows a fatal error and leaves the icon unchanged.
     */
    public void onToggleFavorite(View v)
    {
        FavoriteModel model = new FavoriteModel(adapter);

        boolean isFavorite = model.getIsFavorite(mInstance.mRecipe);
        isFavorite = isFavorite ? false : true;

        try
        {
            model.setIsFavourite(mInstance.mRecipe, isFavorite);
        } catch(Exception ex)
        {
            showFatalError(ex);
            return;
        }

        if(!isFavorite)
            Toast.makeText(this, R.string.removeFromFavourite, Toast.LENGTH_LONG).show();
        else
            Toast.makeText(this, R.string.addToFavourite, Toast.LENGTH_LONG).show();

        updateFavoriteIndicator(isFavorite);

    }

    private void updateFavoriteIndicator(boolean isFavorite)
    {
        ImageView fv = (ImageView)findViewById(R.id.recipe_detail_favourite_button);
        fv.setImageResource(isFavorite ? R.drawable.recipe_detail_favourite_selected : R.drawable.recipe_detail_favourite_button);
    }

    @Override
    public int getFlagPosition()
    {
        return -1;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.v(TAG, "onResume()");
        // The note is reloaded on every resume, so text saved in onPause is shown after returning.
        setNotesHandler();
    }

    /**
     * Reads the first notes row for this recipe into note and the editor; if the lookup throws,
     * note stays null and the editor is emptied, so updateNote treats the recipe as having no
     * note.
     */
    private void setNotesHandler()
    {
        notesText = (MuseoEditText)findViewById(R.id.notes_editor_edittext);
        notesM = new Model<Notes>(adapter, "notes", "id_notes", Notes.class);
        note = null;
        try
        {
            note = notesM.getFirstBySelect("recipe_idrecipe = " + String.valueOf(idrecipe), null);
        } catch(SecurityException ex)
        {
            Logger.getLogger(RecipeDetail.class.getName()).log(Level.SEVERE, null, ex);
            ErrorReporter.getInstance().handleException(ex);
        } catch(ParseException ex)
        {
            Logger.getLogger(RecipeDetail.class.getName()).log(Level.SEVERE, null, ex);
            ErrorReporter.getInstance().handleException(ex);
        } catch(IllegalAccessException ex)
        {
            Logger.getLogger(RecipeDetail.class.getName()).log(Level.SEVERE, null, ex);
            ErrorReporter.getInstance().handleException(ex);
        } catch(InstantiationException ex)
        {
            Logger.getLogger(RecipeDetail.class.getName()).log(Level.SEVERE, null, ex);
            ErrorReporter.getInstance().handleException(ex);
        } catch(ApiException e)
        {
            ErrorReporter.getInstance().handleException(e);
        }
        if(note != null)
        {
            notesText.setText(note.getText_notes());
        }
        else
        {
            notesText.setText("");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.v(TAG, "onPause");
        // Every pause saves the editor's text through updateNote.
        updateNote();
    }

    /**
     * Blank or whitespace-only text deletes the existing note and does nothing if there is none.
     * Otherwise the title is the recipe title cut to 50 characters plus "...", so a 60-character
     * title becomes 53, and the note is inserted or updated.
     */
    private void updateNote()
    {
        notesM = new Model<Notes>(adapter, "notes", "id_notes", Notes.class);
        String noteT = notesText.getText().toString();
        if(noteT.trim().length() == 0)
        {
            if(note != null)
            {
                notesM.DeleteByID(String.valueOf(note.getId_notes()));
            }
        }
        else
        {
            String title = mInstance.mRecipe.getTitle_recipe();
            if(title.length() > 50)
            {
                title = title.substring(0, 50) + "...";
            }
            if(note == null)
            {
                note = new Notes();
                note.setText_notes(noteT);
                note.setTitle_notes(title);
                note.setRecipe_idrecipe(idrecipe);
                // Only a new note gets a date; updating an existing one keeps its original date.
                note.setDate_notes(new Date());
                try
                {
                    long idNote = notesM.Insert(note);
                    Log.v(TAG, String.valueOf(idNote));
                    // The returned row id is cast to int and stored, then the row is written again
                    // selected by that id, which lets the next pause update this row instead of
                    // inserting another.
                    note.setId_notes((int)idNote);
                    notesM.UpdateObject(note, notesM.getPrimaryKey() + " = " + String.valueOf(idNote), null);
                } catch(SecurityException ex)
                {
                    Logger.getLogger(RecipeDetail.class.getName()).log(Level.SEVERE, null, ex);
                    ErrorReporter.getInstance().handleException(ex);
                } catch(ParseException ex)
                {
                    Logger.getLogger(RecipeDetail.class.getName()).log(Level.SEVERE, null, ex);
                    ErrorReporter.getInstance().handleException(ex);
                } catch(IllegalAccessException ex)
                {
                    Logger.getLogger(RecipeDetail.class.getName()).log(Level.SEVERE, null, ex);
                    ErrorReporter.getInstance().handleException(ex);
                } catch(InstantiationException ex)
                {
                    Logger.getLogger(RecipeDetail.class.getName()).log(Level.SEVERE, null, ex);
                    ErrorReporter.getInstance().handleException(ex);
                } catch(ApiException e)
                {
                    ErrorReporter.getInstance().handleException(e);
                }
            }
            else
            {
                note.setText_notes(noteT);
                note.setTitle_notes(title);
                try
                {
                    notesM.UpdateObject(note, notesM.getPrimaryKey() + " = " + String.valueOf(note.getId_notes()), null);
                } catch(SecurityException ex)
                {
                    Logger.getLogger(RecipeDetail.class.getName()).log(Level.SEVERE, null, ex);
                    ErrorReporter.getInstance().handleException(ex);
                } catch(ParseException ex)
                {
                    Logger.getLogger(RecipeDetail.class.getName()).log(Level.SEVERE, null, ex);
                    ErrorReporter.getInstance().handleException(ex);
                } catch(IllegalAccessException ex)
                {
                    Logger.getLogger(RecipeDetail.class.getName()).log(Level.SEVERE, null, ex);
                    ErrorReporter.getInstance().handleException(ex);
                } catch(InstantiationException ex)
                {
                    Logger.getLogger(RecipeDetail.class.getName()).log(Level.SEVERE, null, ex);
                    ErrorReporter.getInstance().handleException(ex);
                } catch(ApiException e)
                {
                    ErrorReporter.getInstance().handleException(e);
                }
            }
        }
    }

    /**
     * Filled in onCreate with part headings and ingredient rows; addToShoppingList walks its
     * children.
     */
    private LinearLayout ingredienceList;
    /**
     * Ingredients keyed by id, which is also the id of each row's checkbox.
     */
    Map<Integer, Ingredients> ingredients = new HashMap<Integer, Ingredients>();

    public void itemClicked(View v)
    {
        // Expects the clicked row with its checkbox as first child, the same shape
        // addToShoppingList relies on.
        ViewGroup vg = (ViewGroup)v;
        MuseoCheckBox mcb = (MuseoCheckBox)vg.getChildAt(0);
        mcb.setChecked(!(mcb.isChecked()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result also goes to the facebook field's authorizeCallback after the base
        // handling.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Back closes this screen directly with finish.
        finish();
    }

    /**
     * Defers scaling to the first pre-draw, when the view's width is measured; a wider bitmap is
     * scaled down keeping its aspect ratio and a narrower one is shown as is. Example: 1000x600
     * into a 500-wide view gives ratio 0.5 and 500x300.
     */
    public void fitSize(final ImageView iView, final Bitmap bitmap)
    {
        ViewTreeObserver vto = iView.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {

            @Override
            public boolean onPreDraw()
            {
                int finalWidth = iView.getMeasuredWidth();
                Bitmap bitmap2 = bitmap;
                if(bitmap.getWidth() > finalWidth)
                {
                    double ratio = (double)finalWidth / (double)bitmap.getWidth();

                    bitmap2 = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * ratio), (int)(bitmap.getHeight() * ratio), true);
                }
                iView.setImageBitmap(bitmap2);
                // The listener removes itself, so the scaling runs once per call.
                iView.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

}
