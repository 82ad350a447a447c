/*
 * Shows a shopping list rebuilt from the local database. It lists manually typed entries first,
 * then recipe ingredients queued for shopping. prepareData empties the list container and refills
 * it from two queries. Each row's check box id records its source: a positive shopping_recipe
 * rowid or a negated shopping_ingredients rowid, and each row container is tagged "item". The
 * public View handlers change the database or the display mode and then call prepareData again so
 * the views match the tables.
 */
package com.garnotix.apetitedice;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garnotix.apetitedice.cache.MultimediaCache;
import com.garnotix.apetitedice.db.Model;
import com.garnotix.apetitedice.model.ShoppingIngredients;
import com.garnotix.apetitedice.model.ShoppingRecipe;
import com.garnotix.apetitedice.routing.Router;
import com.garnotix.apetitedice.view.MuseoCheckBox;
import com.garnotix.apetitedice.view.MuseoEditText;
import com.garnotix.apetitedice.view.MuseoTextView;
import com.garnotix.apetitedice.view.components.MenuItem;

import java.io.IOException;

import org.acra.ErrorReporter;

public class ShoppingList extends AApetitActivity {

    LinearLayout shoppingList;
    private MuseoTextView shoppingListTitle;
    private LinearLayout shopping_list_add_frame;
    /**
     * When true, each recipe gets a separator and a clickable title header; when false, all recipe
     * ingredients follow a single separator. clickRecipeSplit flips it.
     */
    boolean recipeSplits = true;
    private Resources res;
    private String TAG = "ApetitOnline|ShoppingList";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both flags are set before super.onCreate so they are already in place when the base
        // class's onCreate runs.
        resizableFont = true;
        omitSponsorBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shopping_list);
        shoppingList = (LinearLayout) findViewById(R.id.shopping_list);
        shoppingListTitle = (MuseoTextView) findViewById(R.id.shoppingListTitle);
        shopping_list_add_frame = (LinearLayout) findViewById(R.id.shopping_list_add_frame);
        res = getResources();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The list is rebuilt on every start; an IOException is sent to ACRA and printed, leaving
        // whatever rows were added before the failure.
        try {
            prepareData();
        } catch (IOException e) {
            ErrorReporter.getInstance().handleException(e);
            e.printStackTrace();
        }
    }

    private void prepareData() throws IOException {
        // The button label shows the current grouping mode.
        MuseoTextView mt = (MuseoTextView) findViewById(R.id.shopping_list_recipe_split);
        if (recipeSplits)
            mt.setText(R.string.shopping_btn_recipe_split);
        else
            mt.setText(R.string.shopping_btn_recipe_expand);

        int idrecipe;
        // -1 means no row has been emitted yet; the first manual item uses this to add one leading
        // separator, and then sets it to 0.
        int oldRecipe = -1;
        int oldRecipePart = -1;
        int idRecipePart;
        View listItem;
        MuseoCheckBox box = (MuseoCheckBox) findViewById(R.id.hidden_check_box_shopping_list);
        // Clearing first keeps repeated calls from stacking duplicate rows.
        shoppingList.removeAllViewsInLayout();

        // Manually added items; their check box ids are stored negated
        String sqlQuery = "select si.rowid, si.text " +
                "from shopping_ingredients si " +
                "order by si.rowid";
        Cursor cur = adapter.getReadableDb().rawQuery(sqlQuery, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                if (oldRecipe == -1) {
                    listItem = getLayoutInflater().inflate(R.layout.list_separator, null);
                    shoppingList.addView(listItem);
                }
                oldRecipe = 0;

                ViewGroup vg = (ViewGroup) getLayoutInflater().inflate(R.layout.shopping_item, null);
                MuseoTextView mtv = (MuseoTextView) vg.findViewById(R.id.shopping_title);
                mtv.setText(cur.getString(1));
                MuseoCheckBox cb = (MuseoCheckBox) vg.findViewById(R.id.shopping_selected);
                // Negating the rowid keeps manual items apart from recipe rows; for example, rowid
                // 7 becomes id -7, which clickDeleteSelected turns back into 7 with Math.abs.
                cb.setId(-cur.getInt(0));
                vg.setTag("item");
                shoppingList.addView(vg);
            }
            cur.close();
        }

        // The trackers are reset so the recipe section starts with its own separator or header,
        // regardless of the manual items above it.
        oldRecipe = -1;
        oldRecipePart = -1;
        // Ordering by recipe, part and ingredient position keeps rows of one recipe and one part
        // adjacent, which the change checks on oldRecipe and oldRecipePart depend on.
        sqlQuery = "select sr.rowid, r.idrecipe, r.title_recipe, ing.name_ingredients, rp.idrecipepart, rp.name_recipepart, ri.file_recipeimage " +
                "from ingredients ing, shopping_recipe sr, recipe_part rp, recipe r, recipe_image ri " +
                "where sr.ingredients_idingredients = ing.idingredients " +
                "and ing.recipepart_idrecipepart = rp.idrecipepart " +
                "and r.idrecipe = rp.recipe_idrecipe " +
                "and r.idrecipe = ri.recipe_idrecipe " +
                "order by r.idrecipe, rp.idrecipepart, ing.position_ingredients";
        cur = adapter.getReadableDb().rawQuery(sqlQuery, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                idrecipe = cur.getInt(1);
                // A header block is emitted only when the recipe id differs from the previous row
                // and grouping is on. Resetting oldRecipePart makes the first part label of each
                // recipe appear even if part ids repeat across recipes.
                if ((oldRecipe != idrecipe) && (recipeSplits)) {
                    oldRecipePart = -1;
                    // A recipe id of -1 sets the screen title styling instead of adding a
                    // clickable header.
                    if (idrecipe == -1) {
                        shoppingListTitle.setText(cur.getString(2));
                        shoppingListTitle.setTextSize(res.getDimension(R.dimen.font16));
                        shoppingListTitle.setTextColor(res.getColor(R.color.pink));
                        listItem = getLayoutInflater().inflate(R.layout.list_separator, null);
                        shoppingList.addView(listItem);
                    } else {
                        listItem = getLayoutInflater().inflate(R.layout.list_separator, null);
                        shoppingList.addView(listItem);
                        View listTitle = getLayoutInflater().inflate(R.layout.shopping_recipe_title, shoppingList, false);
                        ((ImageView) listTitle.findViewById(R.id.titleImage)).setImageBitmap(MultimediaCache.getInstance(this).getImage(cur.getString(6)));
                        ((TextView) listTitle.findViewById(R.id.titleLabel)).setText(cur.getString(2));
                        // A final local copy lets the anonymous listener open this recipe's detail
                        // route.
                        final int recipeId = cur.getInt(1);
                        listTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Router.route(Router.RecipeDetailRoute(ShoppingList.this, MenuItem.Book, recipeId));
                            }
                        }
                        );
                        shoppingList.addView(listTitle);
                        listItem = getLayoutInflater().inflate(R.layout.list_separator, null);
                        shoppingList.addView(listItem);
                    }
                } else {
                    // In flat mode, oldRecipe is -1 only for the first recipe row, so exactly one
                    // separator precedes the ingredients.
                    if ((!recipeSplits) && (oldRecipe == -1)) {
                        listItem = getLayoutInflater().inflate(R.layout.list_separator, null);
                        shoppingList.addView(listItem);
                    }
                }
                idRecipePart = cur.getInt(4);
                // A part label is added when the part changes, except for parts named "-".
                if (oldRecipePart != idRecipePart) {
                    if (!"-".equals(cur.getString(5))) {
                        MuseoTextView tv = new MuseoTextView(getApplicationContext());
                        tv.setText(cur.getString(5));
                        // Horizontal padding is the full margin and vertical padding is half; a
                        // margin of 20 px gives 20, 10, 20, 10.
                        int p = (int) res.getDimension(R.dimen.shopping_list_recipe_margin);
                        tv.setPadding(p, p / 2, p, p / 2);
                        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        tv.setTextSize(res.getDimension(R.dimen.font14));
                        tv.setTextColor(getResources().getColor(R.color.pink));
                        shoppingList.addView(tv);
                    }
                    oldRecipePart = idRecipePart;
                }

                // This is recorded after both checks so the next row compares against this row's
                // recipe.
                oldRecipe = idrecipe;

                ViewGroup vg = (ViewGroup) getLayoutInflater().inflate(R.layout.shopping_item, null);
                MuseoTextView mtv = (MuseoTextView) vg.findViewById(R.id.shopping_title);
                mtv.setText(cur.getString(3));
                MuseoCheckBox cb = (MuseoCheckBox) vg.findViewById(R.id.shopping_selected);
                // A positive id marks a shopping_recipe rowid for deletion.
                cb.setId(cur.getInt(0));
                vg.setTag("item");
                shoppingList.addView(vg);
            }
            cur.close();
        }
        // The rebuilt views are passed through the font size routine with the current
        // actualFontSize.
        change_font_size_rec(contentView, actualFontSize);
        shoppingList.invalidate();
    }

    /**
     * This toggles the check box taken as child 0 of the tapped row, so the row layout must keep
     * the box first.
     */
    public void itemClicked(View v) {
        ViewGroup vg = (ViewGroup) v;
        MuseoCheckBox mcb = ((MuseoCheckBox) vg.getChildAt(0));
        mcb.setChecked(!mcb.isChecked());
    }

    /**
     * Scrolls to the top and shows the add frame, which clickAdd or clickCancel hides again.
     */
    public void clickAddNext(View v) {
        ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
        scroll.scrollTo(0, 0);
        shopping_list_add_frame.setVisibility(View.VISIBLE);

    }

    public void clickRecipeSplit(View v) throws IOException {
        recipeSplits = !recipeSplits;
        prepareData();
    }

    /**
     * Adds the typed text as a manual entry with count -1.0 and an empty unit. If the insert
     * fails, the error is shown and the list is not rebuilt.
     */
    public void clickAdd(View v) throws IOException {
        MuseoEditText text = (MuseoEditText) findViewById(R.id.shopping_list_add_edit_text);
        shopping_list_add_frame.setVisibility(View.GONE);
        ShoppingIngredients si = new ShoppingIngredients();
        si.setText(text.getText().toString());
        si.setCount_ingredients(-1.0);
        si.setShortcut_unit("");
        Model<ShoppingIngredients> m = new Model<ShoppingIngredients>(adapter, "shopping_ingredients", "rowid", ShoppingIngredients.class);
        try {
            m.Insert(si);
        } catch (Exception ex) {
            showFatalError(ex);
            return;
        }
        prepareData();
    }

    public void clickCancel(View v) {
        shopping_list_add_frame.setVisibility(View.GONE);
    }

    /**
     * Walks the rows from last to first, looks only at children tagged "item", and deletes the
     * database row for each checked box. The views are left in place until prepareData rebuilds
     * them at the end.
     */
    public void clickDeleteSelected(View v) throws IOException {
        int id;
        for (int i = shoppingList.getChildCount() - 1; i >= 0; i--) {
            if (shoppingList.getChildAt(i).getTag() instanceof String && shoppingList.getChildAt(i).getTag().equals("item")) {
                MuseoCheckBox cb = (MuseoCheckBox) ((LinearLayout) shoppingList.getChildAt(i)).getChildAt(0);
                if (cb.isChecked()) {
                    id = cb.getId();
                    // Positive ids are recipe ingredients, negative ones manually added items
                    if (id > 0) {
                        new Model<ShoppingRecipe>(adapter, "shopping_recipe", "rowid", ShoppingRecipe.class).DeleteByID(String.valueOf(id));
                    } else {
                        // Manual ids were stored negated, so the absolute value restores the
                        // shopping_ingredients rowid.
                        new Model<ShoppingIngredients>(adapter, "shopping_ingredients", "rowid", ShoppingIngredients.class).DeleteByID(String.valueOf(Math.abs(id)));
                    }
                }
            }
        }
        prepareData();
    }

    public void clickDeleteAll(View v) throws IOException {
        // Both tables are cleared inside one transaction, which is marked successful before
        // endTransaction so the deletes are committed together.
        adapter.getDb().beginTransaction();
        adapter.getDb().delete("shopping_recipe", null, null);
        adapter.getDb().delete("shopping_ingredients", null, null);
        adapter.getDb().setTransactionSuccessful();
        adapter.getDb().endTransaction();
        prepareData();
    }

    @Override
    public int getFlagPosition() {
        return 3;
    }
}
