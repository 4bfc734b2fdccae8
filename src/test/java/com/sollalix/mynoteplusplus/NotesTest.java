/*
 * Robolectric tests of the whole note flow. They cover listing notes seeded into preferences,
 * creating a note through the editor's save dialog, viewing, editing and deleting a note,
 * exporting it to a text file, sharing it, and what the editor's back button does. Helpers open
 * the list or a note, pick an entry in the viewer's options dialog, and start a save from the
 * editor.
 */
package com.sollalix.mynoteplusplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class NotesTest extends AppTest {

	private ListView list() {
		ListView list = main.get().findViewById(R.id.listview1);
		// populateItems makes the ListView create its rows, so they can be searched by text and
		// clicked.
		shadowOf(list).populateItems();
		return list;
	}

	private ViewActivity openNote(int position) {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// The click stores that row as pos and starts the viewer with the row's title and cal.
		shadowOf(list()).performItemClick(position);
		return next(main.get(), ViewActivity.class);
	}

	private void option(ViewActivity view, int id) {
		((Toolbar) view.findViewById(R.id._toolbar)).getMenu().performIdentifierAction(0, 0);
		// The toolbar item with id 0 has just opened an options dialog, and the view with the
		// given id in that dialog is clicked.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id).performClick();
	}

	private AlertDialog save(EditorActivity editor, String text) {
		((EditText) editor.findViewById(R.id.textview1)).setText(text);
		editor.findViewById(R.id.lin_save).performClick();
		// Null when no dialog was shown, as happens with empty text.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void listShowsStoredNotes() {
		store("Groceries", "milk", "Ideas", "a notes app");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = list();
		assertEquals(2, list.getCount());
		assertEquals(0, shadowOf(list).findIndexOfItemContainingText("Groceries"));
		assertEquals(1, shadowOf(list).findIndexOfItemContainingText("Ideas"));
	}

	@Test
	public void newNoteIsSavedWithTitleAndListed() {
		AlertDialog dialog = save(openEditor(), "Buy milk");
		EditText title = dialog.findViewById(R.id.edittext1);
		// The title starts as the creation time: two-digit day, month name, two spaces, four-digit
		// year, a dash, hh:mm and a trailing marker.
		assertTrue(title.getText().toString().matches("\\d\\d \\S+  \\d{4} - \\d\\d:\\d\\d \\S+"));
		title.setText("Groceries");
		// In this dialog the export button performs the save.
		dialog.findViewById(R.id.export).performClick();

		assertEquals(1, stored().size());
		assertEquals("Buy milk", stored().get(0).get("text"));
		assertEquals("Groceries", stored().get(0).get("title"));
		// The toast has two spaces between Saved and the title.
		assertTrue(toast().startsWith("Saved  Groceries"));
		assertFalse(dialog.isShowing());
		// Pausing and resuming reruns onResume, which reloads the list from storage.
		main.pause().resume();
		assertEquals(0, shadowOf(list()).findIndexOfItemContainingText("Groceries"));
	}

	@Test
	public void emptyTitleKeepsTheDialogAndSavesNothing() {
		AlertDialog dialog = save(openEditor(), "Buy milk");
		EditText title = dialog.findViewById(R.id.edittext1);
		title.setText("");
		dialog.findViewById(R.id.export).performClick();
		assertEquals("Title cannot be empty", title.getError().toString());
		assertTrue(dialog.isShowing());
		// Key "0" was never written, so it reads as the default.
		assertEquals("", sp.getString("0", ""));
	}

	@Test
	public void emptyNoteGoesBackWithoutSaving() {
		EditorActivity editor = openEditor();
		// Empty text shows no dialog and goes straight back to the list.
		assertNull(save(editor, ""));
		next(editor, MainActivity.class);
		assertEquals("", sp.getString("0", ""));
	}

	@Test
	public void tappedNoteOpensWithTitleDateAndText() {
		store("Groceries", "milk", "Ideas", "a notes app");
		for (int i = 0; i < 2; i++) {
			ViewActivity view = openNote(i);
			assertEquals(stored().get(i).get("title"), ((Toolbar) view.findViewById(R.id._toolbar)).getTitle());
			// The subtitle is the stored cal with "Created on " in front.
			assertEquals("Created on " + stored().get(i).get("cal"), view.getSupportActionBar().getSubtitle());
			assertEquals(stored().get(i).get("text"), ((TextView) view.findViewById(R.id.textview1)).getText().toString());
		}
	}

	@Test
	public void editReplacesTheTextAndKeepsTitleAndDate() {
		store("Groceries", "milk", "Ideas", "a notes app");
		// Read before editing, so the test can show that the date survives the save.
		Object cal = stored().get(1).get("cal");
		ViewActivity view = openNote(1);
		// Because pos is 1, the editor opens filled with the second note's text.
		option(view, R.id.edit);
		EditorActivity editor = next(view, EditorActivity.class);
		assertEquals("a notes app", ((EditText) editor.findViewById(R.id.textview1)).getText().toString());
		save(editor, "a better notes app").findViewById(R.id.export).performClick();

		// There are still two notes, because the edit replaces index 1 in place, keeping its title
		// and cal and leaving the first note alone.
		assertEquals(2, stored().size());
		assertEquals("a better notes app", stored().get(1).get("text"));
		assertEquals("Ideas", stored().get(1).get("title"));
		assertEquals(cal, stored().get(1).get("cal"));
		assertEquals("milk", stored().get(0).get("text"));
		// After saving, the editor starts the list screen.
		next(editor, MainActivity.class);
	}

	@Test
	public void deleteRemovesThatNote() {
		store("Groceries", "milk", "Ideas", "a notes app");
		ViewActivity view = openNote(0);
		option(view, R.id.del);
		// The delete confirmation deletes on its neutral button.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);

		assertEquals(1, stored().size());
		assertEquals("Ideas", stored().get(0).get("title"));
		assertTrue(toast().startsWith("Note deleted"));
		// The viewer finishes, and the reloaded list shows a single row with no Groceries.
		assertTrue(view.isFinishing());
		main.pause().resume();
		assertEquals(1, list().getCount());
		assertEquals(-1, shadowOf(list()).findIndexOfItemContainingText("Groceries"));
	}

	@Test
	public void backAsksToSaveWhenThereIsText() {
		EditorActivity editor = openEditor();
		((EditText) editor.findViewById(R.id.textview1)).setText("Buy milk");
		editor.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Save Changes", shadowOf(ask).getTitle().toString());
		// Answering neutral discards the text: nothing is stored and the editor returns to the
		// list.
		click(ask, AlertDialog.BUTTON_NEUTRAL);
		next(editor, MainActivity.class);
		assertEquals("", sp.getString("0", ""));

		// The same editor, backed again, is answered positive this time, which opens the save
		// dialog with its export button.
		editor.onBackPressed();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.export));
	}

	@Test
	public void backWithoutTextReturnsToTheList() {
		EditorActivity editor = openEditor();
		editor.onBackPressed();
		// No dialog was ever shown, so the latest one is null.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		next(editor, MainActivity.class);
	}

	@Test
	public void exportWritesTheTextToANamedFile() throws Exception {
		store("Groceries", "milk", "Ideas", "a notes app");
		File file = new File(FileUtil.getExternalStorageDir(), "My Note++/Text/Shopping.txt");
		file.getParentFile().mkdirs();
		// The file starts with longer text, so the check proves that export truncates rather than
		// writing over only the start.
		Files.write(file.toPath(), "an older and longer text".getBytes(StandardCharsets.UTF_8));
		ViewActivity view = openNote(1);
		option(view, R.id.exter);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = dialog.findViewById(R.id.edittext1);
		assertEquals("Ideas", name.getText().toString());
		// Spaces around the name are dropped, since the text ends up in Shopping.txt.
		name.setText(" Shopping ");
		dialog.findViewById(R.id.export).performClick();

		assertEquals("a notes app", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// The result is reported in a further dialog through txt_msg.
		TextView message = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txt_msg);
		assertTrue(message.getText().toString().startsWith("File saved"));
	}

	@Test
	public void exportWithAnEmptyNameWritesNothing() {
		store("Groceries", "milk");
		ViewActivity view = openNote(0);
		option(view, R.id.exter);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = dialog.findViewById(R.id.edittext1);
		name.setText("");
		dialog.findViewById(R.id.export).performClick();
		assertEquals("Title cannot be empty", name.getError().toString());
		// An empty name would have produced a file named .txt in that folder, and it must not
		// exist.
		assertFalse(new File(FileUtil.getExternalStorageDir(), "My Note++/Text/.txt").exists());
	}

	@Test
	public void shareSendsTheTextAsPlainText() {
		store("Groceries", "milk", "Ideas", "a notes app");
		ViewActivity view = openNote(1);
		option(view, R.id.sharenote);
		Intent chooser = shadowOf(view).getNextStartedActivity();
		// The share goes through a chooser that wraps an ACTION_SEND intent carrying the note
		// text.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("a notes app", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
