/*
 * Shared Robolectric setup and helpers for the app's tests. Each test opens the same "sp"
 * preferences the app reads. Helpers seed and read the notes under key "0", build whichever screen
 * an activity asked to start, press dialog buttons and read the latest toast.
 */
package com.sollalix.mynoteplusplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Starts the app as a user who granted the permissions, and the steps between its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected SharedPreferences sp;
	/**
	 * Set by openEditor and by subclasses, so a test can later pause and resume the list screen to
	 * reload it.
	 */
	protected ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		sp = app.getSharedPreferences("sp", Activity.MODE_PRIVATE);
		// FileProvider keeps its roots in a static cache, while each test gets new storage folders.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	protected void store(String... titleAndText) {
		List<HashMap<String, Object>> notes = new ArrayList<>();
		// Arguments come in title, text pairs, so an odd count makes titleAndText[i + 1] throw.
		for (int i = 0; i < titleAndText.length; i += 2) {
			HashMap<String, Object> note = new HashMap<>();
			note.put("title", titleAndText[i]);
			note.put("text", titleAndText[i + 1]);
			// cal puts "0" before the 1-based note number, so the second note's cal begins with
			// 02.
			note.put("cal", "0" + (i / 2 + 1) + " May  2026 - 10:00 AM");
			notes.add(note);
		}
		// Written under the key that MainActivity reads, replacing any notes already stored there.
		sp.edit().putString("0", new Gson().toJson(notes)).commit();
	}

	protected List<HashMap<String, Object>> stored() {
		// A missing key reads as "[]", giving an empty list rather than null.
		return new Gson().fromJson(sp.getString("0", "[]"), new TypeToken<List<HashMap<String, Object>>>(){}.getType());
	}

	/** Builds the screen that the last startActivity of from asked for. */
	protected <T extends Activity> T next(Activity from, Class<T> expected) {
		// getNextStartedActivity consumes the intent, so each start can be followed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		// setup takes the screen through create, start and resume, so its views can be clicked.
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected EditorActivity openEditor() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.add).performClick();
		return next(main.get(), EditorActivity.class);
	}

	protected void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs what the click posted, such as dismissing the dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String toast() {
		// The toast has a custom view, so its text is read from textview1 inside it.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textview1)).getText().toString();
	}
}
