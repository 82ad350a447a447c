/*
 * Runs a recipe search panel with three parts: a text field that shows suggestions after a short
 * pause in typing, a panel of tag checkboxes built from the database, and routing to the results.
 * Each edit goes to searchTimer, which waits 500 ms and then posts updateInsinuation. That calls
 * search, which combines the checked tags, the text with diacritics removed and the chapter
 * filter, then fills the suggestion list with highlighted titles. The find button and suggestion
 * clicks end in searchRoute. The lock sync1 is shared by the tag-building thread, the find button,
 * suggestion clicks and the delayed update, so these never run together.
 */
package com.garnotix.apetitedice.view.components;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.garnotix.apetitedice.R;
import com.garnotix.apetitedice.db.DataUtils;
import com.garnotix.apetitedice.db.DatabaseAdapter;
import com.garnotix.apetitedice.db.Model;
import com.garnotix.apetitedice.db.RecipeTagModel;
import com.garnotix.apetitedice.model.Recipe;
import com.garnotix.apetitedice.model.Tag;
import com.garnotix.apetitedice.routing.Router;
import com.garnotix.apetitedice.tools.ApiException;
import com.garnotix.apetitedice.view.DetailSearchInsinuation;
import com.garnotix.apetitedice.view.IViewRequest;
import com.garnotix.apetitedice.view.MuseoCheckBox;
import com.garnotix.apetitedice.view.MuseoTextView;
import com.garnotix.apetitedice.view.PredicateLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.acra.ErrorReporter;

public class SearchBar {

    /**
     * Reused by initItems to hold the child tags of the title tag being built; after it finishes,
     * it holds the last title's children.
     */
    private ArrayList<Tag> items = null;
    /**
     * The pending delay timer; a new keystroke or a suggestion click cancels it before it fires.
     */
    private CountDownTimer cTime = null;
    private Object sync = new Object();
    /**
     * Lock held by initItems for its whole run when started from the constructor, and by every
     * path that reads checkBoxs or recipe.
     */
    private Object sync1 = new Object();
    /**
     * Null until initItems runs; each checkbox carries its Tag through setTag, which search reads
     * back to build the tag filter.
     */
    private ArrayList<MuseoCheckBox> checkBoxs = null;
    private final EditText searchInput;
    private ListView searchInsinuation;
    /**
     * Backing list of the suggestion adapter; holds titles with HTML highlight tags, in the same
     * order as recipe.
     */
    private ArrayList<String> insinuationTexts;
    /**
     * Last suggestion results; list positions index straight into this array, so it must stay
     * aligned with insinuationTexts.
     */
    private Recipe[] recipe;
    private Model<Recipe> recipeM;
    private final Handler mHandler = new Handler();
    /**
     * While true, updateInsinuation leaves the bar and list visibility alone; only setIsClickItem
     * clears it.
     */
    private boolean isClickItem;
    private Activity activity;
    private final LinearLayout searchBar;
    private final Button detailFindBtn;
    private final ImageView searchBtn;
    private LinearLayout detailSearch;
    private final Button findBtn;
    /**
     * Remembers whether the tag panel was open when searchBtn hid the bar, so showing the bar
     * again restores it.
     */
    private boolean isDetailsSearchVisible;
    private IViewRequest viewRequest;
    /**
     * Chapter filter passed to getRecipeByTag; search calls length() on it, so it must not be
     * null, and an empty value makes search return null.
     */
    private String bChapters = null;
    private final LinearLayout detailSearchContent;
    private int dynamicIdCounter;
    private final Model<Tag> mModel;
    private boolean isExit = false;
    private Thread tInitItem = null;
    private MuseoCheckBox cbH;
    private DatabaseAdapter adapter;
    
    private final String TAG = "ApetitOnline|SearchBar";

    /**
     * When runUpdate is false, checkBoxs stays null, so every search runs with no checked tags.
     */
    public SearchBar(Activity activity, IViewRequest viewRequest, boolean runUpdate, DatabaseAdapter adapter, String chapters) throws SecurityException, ParseException, IllegalAccessException, InstantiationException {
        this.viewRequest = viewRequest;
        this.adapter = adapter;

        // findViewById goes through viewRequest, so viewRequest must be assigned before any view
        // lookup here.
        detailSearchContent = (LinearLayout) findViewById(R.id.detailSearchContent);
        mModel = new Model<Tag>(adapter, "tag", "idtag", Tag.class);
        tInitItem = null;
        this.bChapters = chapters;
        this.activity = activity;

        if (runUpdate) {
            // Builds the tag checkboxes off the UI thread while holding sync1, so a find click or
            // suggestion update waits until all boxes exist.
            tInitItem = new Thread() {
                @Override
                public void run() {
                    synchronized (sync1) {
                        try {
                            initItems();
                        }catch (ApiException e){
                            ErrorReporter.getInstance().handleException(e);
                        }
                    }
                }
            };

            tInitItem.start();
        }

        isClickItem = false;
        searchInput = (EditText) findViewById(R.id.searchInput);

        searchInsinuation = (ListView) findViewById(R.id.searchInsinuation);

        insinuationTexts = new ArrayList<String>();

        searchInsinuation.setAdapter(new DetailSearchInsinuation(activity, android.R.layout.simple_list_item_1, insinuationTexts));
        setOnItemClick();

        // Every text change, including one made by setText, restarts the delay timer.
        searchInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    searchTimer(s.toString());
                    Log.v(TAG, "Change text");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    ErrorReporter.getInstance().handleException(ex);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        searchBar = (LinearLayout) findViewById(R.id.searchBar);
        detailFindBtn = (Button) findViewById(R.id.detailFindBtn);
        searchBtn = (ImageView) findViewById(R.id.searchBtn);
        detailSearch = (LinearLayout) findViewById(R.id.detailSearch);
        findBtn = (Button) findViewById(R.id.findBtn);

        findBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Text takes priority: when the field is blank, a search with empty text runs only
                // if some tag is checked, and otherwise the click does nothing.
                boolean isSomeSelected = false;
                try {
                    synchronized (sync1) {
                        if (checkBoxs != null) {
                            for (MuseoCheckBox m : checkBoxs) {
                                if (m.isChecked()) {
                                    isSomeSelected = true;
                                    break;
                                }
                            }
                        }
                        if (searchInput != null && !"".equals(searchInput.getText().toString().trim())) {
                            // The query has its diacritics removed so it matches the stripped
                            // titles that updateInsinuation highlights against.
                            searchRoute(search((DataUtils.removeDiacritics(searchInput.getText().toString().trim()))));
                        } else if (isSomeSelected) {
                            searchRoute(search(""));
                        }
                    }
                } catch (SecurityException ex) {
                    Logger.getLogger(SearchBar.class.getName()).log(Level.SEVERE, null, ex);
                    ErrorReporter.getInstance().handleException(ex);
                } catch (IllegalAccessException ex) {
                    Logger.getLogger(SearchBar.class.getName()).log(Level.SEVERE, null, ex);
                    ErrorReporter.getInstance().handleException(ex);
                } catch (InstantiationException ex) {
                    Logger.getLogger(SearchBar.class.getName()).log(Level.SEVERE, null, ex);
                    ErrorReporter.getInstance().handleException(ex);
                } catch (ParseException ex) {
                    Logger.getLogger(SearchBar.class.getName()).log(Level.SEVERE, null, ex);
                    ErrorReporter.getInstance().handleException(ex);
                } catch (ApiException e) {
                    ErrorReporter.getInstance().handleException(e);
                }
            }
        });


        detailFindBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Flips the tag panel based on its current visibility, not on
                // isDetailsSearchVisible.
                setDetailSearchVisibility(detailSearch.getVisibility() != View.VISIBLE);
            }
        });

        isDetailsSearchVisible = false;

        searchBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Hiding the bar also hides the suggestions and the tag panel, and records whether
                // the panel was open; showing it hides fontBar and reopens the panel only if it
                // had been open.
                if (searchBar.getVisibility() == View.VISIBLE) {
                    searchBar.setVisibility(View.GONE);
                    searchInsinuation.setVisibility(View.GONE);
                    if (detailSearch.getVisibility() == View.VISIBLE) {
                        isDetailsSearchVisible = true;
                        detailSearch.setVisibility(View.GONE);
                    } else {
                        isDetailsSearchVisible = false;
                    }
                } else {
                    searchBar.setVisibility(View.VISIBLE);

                    LinearLayout fontBar = (LinearLayout) findViewById(R.id.fontBar);
                    fontBar.setVisibility(View.GONE);

                    if (isDetailsSearchVisible) {
                        detailSearch.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // The starting visibility follows any text already in the field: bar and suggestions are
        // hidden when it is blank and shown otherwise.
        if (searchInput.getText().toString().trim().length() == 0) {
            searchBar.setVisibility(View.GONE);
            setInsinuation(false);
        } else {
            setInsinuation(true);
            searchBar.setVisibility(View.VISIBLE);
        }
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }

            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
    }

    /**
     * All views are resolved through viewRequest rather than the activity.
     */
    private View findViewById(int id){
       return viewRequest.requestViewByID(id);
    }

    // Wraps every match of pattern (searched in title) with a highlight font tag in text
    private String highlight(String text, String title, String pattern){
        String formatHText = "<font color='#d7634a'></font>";
        // d is the combined length of the opening and closing tags (22 + 7 = 29). dx adds d once
        // for every match already wrapped, to shift later positions into the edited text. For
        // example, with title "pesto pepe" and pattern "pe", the first match at 0 wraps text[0..2]
        // and dx becomes 29. The next match, at 6, is then cut at 6 + 29 = 35.
        int d = formatHText.length();
        int dx = 0;
        int i = 0;
        // Match positions are found in the lowercased title but cut from text, so title and text
        // must line up character for character or substring throws. The pattern must be non-empty:
        // an empty pattern makes indexOf return i again and i never advances.
        while (true) {
            i = title.toLowerCase().indexOf(pattern.toLowerCase(), i);

            if (i == -1) {
                break;
            } else {
                String publish = "";
                publish = text.substring(0, i + dx);
                publish += "<font color='#d7634a'>";
                publish += text.substring(i + dx, pattern.length() + i + dx);
                publish += "</font>";
                publish += text.substring(pattern.length() + i + dx, text.length());
                text = publish;
                dx += d;
                // Skipping past the whole match means matches never overlap; for "aaa" with
                // pattern "aa" only the first is wrapped.
                i = i + pattern.length();
            }
        }
        return text;
    }

    /**
     * Runs on mHandler's thread under sync1, once the typing delay has ended. It stores the
     * results in recipe so that suggestion clicks can map a list position back to its Recipe.
     */
    public void updateInsinuation(String s) throws SecurityException, ParseException, IllegalAccessException, InstantiationException, ApiException {
        String ss = DataUtils.removeDiacritics(s);
        recipe = search(ss);

        // The list is cleared even when nothing matches, but the adapter is rebuilt only when
        // there are results.
        insinuationTexts.clear();
        if (activity != null) {
            if (recipe != null && recipe.length != 0) {
                for (Recipe r : recipe) {

                    // The displayed title keeps its accents, while matching uses the
                    // diacritic-free title and query; that is why highlight takes both strings.
                    String text = highlight(r.getTitle_recipe(), r.getTitle_recipe_wod(), ss);

                    insinuationTexts.add(text);
                }

                searchInsinuation.invalidate();

                // A new adapter is set each time, and the click listener is registered again on
                // the list.
                searchInsinuation.setAdapter(new DetailSearchInsinuation(activity, android.R.layout.simple_list_item_1, insinuationTexts));
                setOnItemClick();
            }

            // After a suggestion is picked, setText fires this update again; isClickItem keeps
            // that update from reopening the list.
            if (!isClickItem) {
                searchBar.setVisibility(View.VISIBLE);
                if (recipe != null && recipe.length > 0 && ss != "") {
                    searchInsinuation.setVisibility(View.VISIBLE);
                } else {
                    searchInsinuation.setVisibility(View.GONE);
                }
            }
        }

    }

    public void initItems() throws ApiException{
        MuseoTextView title = null;
        PredicateLayout fl = null;
        try {
            // Title tags are those with no parent; each becomes a heading, and its children,
            // sorted by localized name, become checkboxes under it.
            ArrayList<Tag> titleTags = mModel.getAllBySelect("tag_idtag is null", null);
            LayoutInflater li = LayoutInflater.from(activity);

            // Replaces any earlier list, so calling this again drops old checkbox references while
            // their views stay in the layout.
            checkBoxs = new ArrayList<MuseoCheckBox>();

            if (titleTags != null) {
                for (Tag titleTag : titleTags) {

                    final View v = li.inflate(R.layout.detail_search_title_text, detailSearchContent, false);
                    title = (MuseoTextView) v.findViewById(R.id.detailSearchTitle);
                    title.setText(titleTag.getName_tag());

                    items = null;

                    items = mModel.getAllBySelect("tag_idtag = ?", new String[]{titleTag.getIdtag().toString()}, null, null, "name_tag COLLATE LOCALIZED");
                    fl = (PredicateLayout) v.findViewById(R.id.detailSearchCheckBoxs);

                    if (items != null) {

                        for (Tag item : items) {
                            View vv = li.inflate(R.layout.detail_search_list_item, fl, false);
                            MuseoCheckBox checkItem = (MuseoCheckBox) vv.findViewById(R.id.detailSearchItem);

                            checkItem.setText(item.getName_tag());
                            // The Tag object stored here is what search casts back when collecting
                            // the filter.
                            checkItem.setTag(item);
                            checkBoxs.add(checkItem);
                            checkItem.setVisibility(View.VISIBLE);
                            fl.addView(vv, new PredicateLayout.LayoutParams(2, 0));
                        }
                    }
                    // v is final so the Runnable can capture it; each heading is posted to the UI
                    // thread separately, in query order.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            detailSearchContent.addView(v);
                        }
                    });
                }
            }
        } catch (SecurityException ex) {
            Logger.getLogger(SearchBar.class.getName()).log(Level.SEVERE, null, ex);
            ErrorReporter.getInstance().handleException(ex);
        } catch (ParseException ex) {
            Logger.getLogger(SearchBar.class.getName()).log(Level.SEVERE, null, ex);
            ErrorReporter.getInstance().handleException(ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(SearchBar.class.getName()).log(Level.SEVERE, null, ex);
            ErrorReporter.getInstance().handleException(ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(SearchBar.class.getName()).log(Level.SEVERE, null, ex);
            ErrorReporter.getInstance().handleException(ex);
        }

    }

    /**
     * Collects the Tag of every checked box and asks RecipeTagModel for matches of text s within
     * bChapters. Returns null when bChapters is empty or no set comes back, and callers treat null
     * like no results. The TreeSet order becomes the array order, and so the suggestion order.
     */
    private Recipe[] search(String s) throws SecurityException, IllegalAccessException, InstantiationException, ParseException, ApiException {
        ArrayList<Tag> filter = new ArrayList<Tag>();
        Recipe[] rec = null;
        if (checkBoxs != null) {
            for (MuseoCheckBox item : checkBoxs) {
                if (item.isChecked()) {
                    filter.add((Tag) item.getTag());
                }
            }
        }

        RecipeTagModel trm = new RecipeTagModel(this.adapter);
        if (bChapters.length() > 0) {
            TreeSet<Recipe> r = trm.getRecipeByTag(filter, s, bChapters);
            if (r != null) {
                rec = r.toArray(new Recipe[r.size()]);
            }
        }
        return rec;
    }

    public void setSearchBarVisibility(boolean visible){
        if(visible){
            searchBar.setVisibility(View.VISIBLE);
        }else{
            searchBar.setVisibility(View.GONE);
        }
    }

    /**
     * Null and empty results both show the no-result toast. One result opens its detail page
     * directly. More results gather their ids, for example recipes 4, 9 and 12 give {4, 9, 12},
     * hide the keyboard and open the list route.
     */
    private void searchRoute(Recipe[] search) {
        if(search == null){
            Toast.makeText(this.activity, R.string.noSearchingResult, Toast.LENGTH_LONG).show();
        }else {
            if (search.length == 0) {
                Toast.makeText(this.activity, R.string.noSearchingResult, Toast.LENGTH_LONG).show();
            } else if (search.length == 1) {
                Router.route(Router.RecipeDetailRoute(activity, MenuItem.Search, search[0].getIdrecipe().intValue()));
            } else {
                int [] id = new int[search.length];
                int i = 0;
                for(Recipe r: search){
                    id[i] = r.getIdrecipe();
                    i++;
                }
                InputMethodManager imm = (InputMethodManager)searchInput.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                Router.route(Router.RecipeRoute(activity, id));
            }
        }
    }

    /**
     * Used by a suggestion click, which already knows the chosen recipe id.
     */
    private void searchRoute(int id){
            Router.route(Router.RecipeDetailRoute(activity, MenuItem.Search, id));
    }

    private void setOnItemClick(){
        searchInsinuation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                // The bounds check guards against recipe having been replaced by a later search
                // with fewer entries than the list still shows.
                if(recipe != null && position < recipe.length && position >= 0) {
                    synchronized (sync1) {

                        isClickItem = true;
                        // Cancels any pending delay so an earlier query cannot fill the list again
                        // after the pick.
                        if (cTime != null) {
                            cTime.cancel();
                        }

                        Recipe r = recipe[position];

                        // This setText starts a new delay through the TextWatcher; isClickItem,
                        // set just above, keeps that update from reshowing the list.
                        searchInput.setText(r.getTitle_recipe());

                        searchInsinuation.setVisibility(View.GONE);
                        detailSearch.setVisibility(View.GONE);
                        searchRoute(r.getIdrecipe().intValue());
                    }
                }
            }
        });
    }

    public void setInsinuation(boolean visible){
        if(visible){
            searchInsinuation.setVisibility(View.VISIBLE);
        }else{
            searchInsinuation.setVisibility(View.GONE);
        }
    }

    public void setSearchButtonVisibility(int visibility){
        searchBtn.setVisibility(visibility);
    }

    /**
     * Delays suggestions until typing pauses. Typing "p", "pe", "pes" within 500 ms cancels the
     * first two timers, so only updateInsinuation("pes") runs, 500 ms after the last key. Blank
     * input clears and hides the list at once without a query.
     */
    private void searchTimer(final String s){
        if(cTime != null){
            cTime.cancel();
        }

        cTime = null;
        if("".equals(s.trim())){
            insinuationTexts.clear();
            searchInsinuation.setAdapter(new DetailSearchInsinuation(activity, android.R.layout.simple_list_item_1, insinuationTexts));
            searchInsinuation.invalidate();
            searchInsinuation.setVisibility(View.GONE);
        }else {
            // 500 ms total with 100 ms ticks; the ticks do nothing, and only onFinish matters.
            cTime = new CountDownTimer(500, 100) {
                public void onTick(long millisUntilFinished) {
                }
                public void onFinish() {
                // The update is posted through mHandler, which was created with this SearchBar, so
                // it runs on that thread's looper.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            synchronized (sync1){
                                updateInsinuation(s);
                            }
                        } catch (SecurityException ex) {
                            Logger.getLogger(SearchBar.class.getName()).log(Level.SEVERE, null, ex);
                            ErrorReporter.getInstance().handleException(ex);
                        } catch (ParseException ex) {
                            Logger.getLogger(SearchBar.class.getName()).log(Level.SEVERE, null, ex);
                            ErrorReporter.getInstance().handleException(ex);
                        } catch (IllegalAccessException ex) {
                            Logger.getLogger(SearchBar.class.getName()).log(Level.SEVERE, null, ex);
                            ErrorReporter.getInstance().handleException(ex);
                        } catch (InstantiationException ex) {
                            Logger.getLogger(SearchBar.class.getName()).log(Level.SEVERE, null, ex);
                            ErrorReporter.getInstance().handleException(ex);
                        } catch (ApiException e) {
                            ErrorReporter.getInstance().handleException(e);
                        }
                    }
                });
                }
            };

            cTime.start();
        }

    }

    /**
     * Clearing the flag lets updateInsinuation control the bar and list visibility again.
     */
    public void setIsClickItem(boolean clicked){
        this.isClickItem = clicked;
    }

    /**
     * Opening the tag panel also hides the suggestion list; closing it leaves the list as it is.
     */
    public void setDetailSearchVisibility(boolean visible){
        if(visible){
            detailSearch.setVisibility(View.VISIBLE);
            searchInsinuation.setVisibility(View.GONE);
        }else{
            detailSearch.setVisibility(View.GONE);
        }
    }

    public void stop(){
        // If the init thread already holds sync1, this waits until initItems returns before
        // calling stop; any Throwable from stop is ignored.
        synchronized(sync1){
            if(tInitItem != null) {
                try {
                    tInitItem.stop();
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * Focuses the field and forces the soft keyboard to show, even without a touch on the field.
     */
    public void focus() {
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,0);
    }
}
