/*
 * Covers the recipe detail and the personal lists that hang off it: favourites, notes and the
 * shopping list. openSoup reaches a soup of the bought book through the book list and the Polévky
 * chapter, and most tests start there. State is checked twice over: through the screens with
 * screen and titles, and straight in the database with count. Leaving a screen is what saves a
 * recipe note. Two tests fix the screen size so that visibility and scrolling have a known
 * viewport.
 */
package com.garnotix.apetitedice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.EditText;

import com.garnotix.apetitedice.model.Notes;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The recipe detail, favourites, notes and the shopping list, reached from the book list. */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailTest extends AppTest {

	/** Opens a soup of the bought book from the start: book, chapter, recipe. */
	static RecipeDetail openSoup(String title) throws Exception {
		// Book, chapter, recipe: each click starts the next activity, which follow picks up.
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		click(main, "Kniha byla zakoupena");
		CategoryActivity chapters = follow(main, CategoryActivity.class);
		click(chapters, "Polévky");
		RecipeList recipes = follow(chapters, RecipeList.class);
		click(recipes, title);
		return follow(recipes, RecipeDetail.class);
	}

	static RecipeDetail openSoup() throws Exception {
		return openSoup("Česneková polévka");
	}

	@Test
	public void detailShowsTheWholeRecipe() throws Exception {
		// Besides the texts, the list holds labels, times, portions, ingredient names and the step
		// numbers "1" and "2".
		List<String> texts = screen(openSoup());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Česneková polévka",
				"Česneková polévka podle domácího receptu.", "Příprava:", "20 minut", "Vaření:", "2 hodiny",
				"Počet porcí", "4 porce", "Polévka", "Česnek", "Vejce", "1", "Připravte suroviny.", "2",
				"Vařte do měkka.", "Podávejte čerstvé.")));
	}

	@Test
	public void favouriteRecipeIsListedAndDroppedWhenUnmarked() throws Exception {
		RecipeDetail detail = openSoup();
		// The favourite button adds the recipe; the star in the favourites list removes it again,
		// and the fav_recipe table ends empty.
		detail.findViewById(R.id.recipe_detail_favourite_button).performClick();
		assertEquals("Recept byl přidán do oblíbených.", ShadowToast.getTextOfLatestToast());
		RecipeList favourites = follow(BrowsingTest.menu(detail, "Oblíbené"), RecipeList.class);
		BrowsingTest.shows(favourites, "Česneková polévka");
		favourites.findViewById(R.id.recipe_favorite).performClick();
		assertEquals("Recept byl odebrán z oblíbených.", ShadowToast.getTextOfLatestToast());
		waitFor(() -> !screen(favourites).contains("Česneková polévka"));
		assertEquals(0, count("fav_recipe"));
	}

	@Test
	public void favouriteTipFromItsList() throws Exception {
		RecipeList tips = BrowsingTest.springTips();
		BrowsingTest.shows(tips, "Jak na vývar");
		// findViewById returns the first recipe_favorite in the list, here the star of "Jak na
		// vývar".
		tips.findViewById(R.id.recipe_favorite).performClick();
		assertEquals("Tip byl přidán do oblíbených.", ShadowToast.getTextOfLatestToast());
		RecipeList favourites = follow(BrowsingTest.menu(tips, "Oblíbené"), RecipeList.class);
		BrowsingTest.shows(favourites, "Jak na vývar");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void recipeNoteIsSavedOnLeavingAndOpensTheRecipeAtTheNote() throws Exception {
		RecipeDetail detail = openSoup();
		((EditText) detail.findViewById(R.id.notes_editor_edittext)).setText("Méně soli");
		// The note is stored only when the detail is left, which is when the notes table gains its
		// row.
		leave(detail);
		assertEquals(1, count("notes"));
		NotesList notes = follow(BrowsingTest.menu(detail, "Poznámky"), NotesList.class);
		click(notes, "Česneková polévka");
		RecipeDetail atNote = follow(notes, RecipeDetail.class);
		assertEquals("goToNote", atNote.getIntent().getStringExtra("type"));
		// A true visible rect means the detail opened with the note editor scrolled into view.
		assertTrue(atNote.findViewById(R.id.notes_editor_edittext).getGlobalVisibleRect(new Rect()));
		assertEquals("Méně soli", ((EditText) atNote.findViewById(R.id.notes_editor_edittext)).getText().toString());
		((EditText) atNote.findViewById(R.id.notes_editor_edittext)).setText("  ");
		leave(atNote);
		assertEquals(0, count("notes"));
	}

	@Test
	public void notesAreAddedEditedAndDeleted() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		NotesList notes = follow(BrowsingTest.menu(main, "Poznámky"), NotesList.class);
		for (String text : new String[] {"Koupit mouku", "Upéct chleba", "Pozvat hosty"}) {
			click(notes, "Přidat");
			NotesEditor editor = follow(notes, NotesEditor.class);
			((EditText) editor.findViewById(R.id.notes_editor_edittext)).setText(text);
			click(editor, "Přidat");
			// Pressing "Přidat" finishes the editor; returnTo then brings the list back in front.
			assertTrue(editor.isFinishing());
			returnTo(notes);
		}
		assertTrue(screen(notes).containsAll(Arrays.asList("Koupit mouku", "Upéct chleba", "Pozvat hosty")));

		click(notes, "Upéct chleba");
		NotesEditor editor = follow(notes, NotesEditor.class);
		((EditText) editor.findViewById(R.id.notes_editor_edittext)).setText(" ");
		click(editor, "Uložit");
		returnTo(notes);
		assertFalse(screen(notes).contains("Upéct chleba"));

		click(notes, "Koupit mouku");
		editor = follow(notes, NotesEditor.class);
		((EditText) editor.findViewById(R.id.notes_editor_edittext)).setText("Koupit cukr");
		// "Zrušit" finishes the editor without saving, so the edit is lost and two notes remain.
		click(editor, "Zrušit");
		assertTrue(editor.isFinishing());
		assertEquals(2, count("notes"));

		// findViewById returns the first row's checkbox; after deleting the ticked rows only
		// "Pozvat hosty" is left.
		notes.findViewById(R.id.note_selected).performClick();
		click(notes, "Smazat vybrané");
		// Drains the main looper so the list has redrawn before its rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Pozvat hosty"), titles(notes));
		assertEquals(1, count("notes"));
		click(notes, "Smazat vše");
		assertEquals(0, count("notes"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aNoteTickedBeforeTheListScrolledLeavesTheRowsShownAfterItAlone() throws Exception {
		Activity main = start(OFFER, AlertDialog.BUTTON_POSITIVE);
		com.garnotix.apetitedice.db.Model<Notes> model = new com.garnotix.apetitedice.db.Model<Notes>(
				ApetitApplication.getInstance().getDbAdapter(), "notes", "id_notes", Notes.class);
		// Thirty notes are inserted through the model, far more than the fixed screen shows at
		// once.
		for (int i = 1; i <= 30; i++) {
			Notes note = new Notes();
			note.setTitle_notes("Poznámka " + i);
			note.setDate_notes(new java.util.Date());
			model.Insert(note);
		}
		NotesList notes = follow(BrowsingTest.menu(main, "Poznámky"), NotesList.class);
		android.widget.ListView list = (android.widget.ListView) notes.findViewById(R.id.notes_list);
		waitFor(() -> titles(notes).contains("Poznámka 1"));
		// The first row is ticked, then the list is scrolled by three row heights until position 2
		// or later is at the top, so the row views have been reused.
		list.getChildAt(0).findViewById(R.id.note_selected).performClick();
		list.scrollListBy(list.getChildAt(0).getHeight() * 3);
		waitFor(() -> list.getFirstVisiblePosition() >= 2);
		click(notes, "Smazat vybrané");
		// After "Smazat vybrané" all 30 notes are still stored.
		assertEquals(30, count("notes"));
	}

	/**
	 * Reads only the rows currently laid out as children of the list, not every note in its
	 * adapter.
	 */
	static List<String> titles(NotesList notes) {
		List<String> titles = new java.util.ArrayList<String>();
		android.widget.ListView list = (android.widget.ListView) notes.findViewById(R.id.notes_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((android.widget.TextView) list.getChildAt(i).findViewById(R.id.note_title)).getText().toString());
		}
		return titles;
	}

	@Test
	public void ingredientsGoToTheShoppingListOnce() throws Exception {
		RecipeDetail detail = openSoup();
		// Ticking Česnek and adding the selection stores one ingredient; adding all then adds the
		// rest.
		click(detail, "Česnek");
		click(detail, "Vybrané do nákupního seznamu");
		assertEquals("Surovina byla přidána do nákupního seznamu.", ShadowToast.getTextOfLatestToast());
		click(detail, "Vše do nákupního seznamu");
		// Two rows after the first "all", and still two after the second, so ingredients already
		// listed are not added twice.
		assertEquals(2, count("shopping_recipe"));
		click(detail, "Vše do nákupního seznamu");
		assertEquals(2, count("shopping_recipe"));
	}

	@Test
	public void shoppingListShowsRecipesAndOwnItemsAndDeletesTickedRows() throws Exception {
		RecipeDetail detail = openSoup();
		click(detail, "Vše do nákupního seznamu");
		assertEquals("Suroviny byly přidány do nákupního seznamu.", ShadowToast.getTextOfLatestToast());
		ShoppingList list = follow(BrowsingTest.menu(detail, "Nákupní seznam"), ShoppingList.class);
		// An own item is typed and added next to the recipe's ingredients.
		click(list, "Přidat");
		((EditText) list.findViewById(R.id.shopping_list_add_edit_text)).setText("Mléko");
		click(list, "Přidat do seznamu");
		List<String> texts = screen(list);
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Mléko", "Česneková polévka", "Polévka", "Česnek", "Vejce")));

		// The "Podle receptů" view does not list the recipe's title; "Vše dohromady" switches
		// back.
		click(list, "Podle receptů");
		assertFalse(screen(list).contains("Česneková polévka"));
		click(list, "Vše dohromady");

		// Ticks the own item and one ingredient; deleting the ticked rows must keep Vejce.
		click(list, "Mléko");
		click(list, "Česnek");
		click(list, "Smazat vybrané");
		texts = screen(list);
		assertTrue(texts.toString(), texts.contains("Vejce") && !texts.contains("Česnek") && !texts.contains("Mléko"));

		// The recipe heading in the list opens the detail of recipe 101.
		click(list, "Česneková polévka");
		assertEquals(101, follow(list, RecipeDetail.class).getIntent().getIntExtra("idrecipe", 0));
		click(list, "Smazat vše");
		// "Smazat vše" empties both shopping tables.
		assertEquals(0, count("shopping_recipe") + count("shopping_ingredients"));
	}
}
