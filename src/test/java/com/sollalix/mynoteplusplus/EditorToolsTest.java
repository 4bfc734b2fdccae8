/*
 * Robolectric tests for the editor's tools: toolbar items that restyle the text, dictation that
 * capitalises and punctuates, the scanner's camera preview and its lifecycle, and RequestNetwork
 * against a local HTTP server. Helpers read the editor text, run a menu item and report the
 * resulting style, fake the preview surface's creation and destruction, and feed recognition
 * results to the shadow speech recognizer.
 */
package com.sollalix.mynoteplusplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditorToolsTest extends AppTest {

	private EditorActivity editor;

	private String text() {
		return ((EditText) editor.findViewById(R.id.textview1)).getText().toString();
	}

	/** The style of the text after the menu item: a null typeface is the default, normal one. */
	private int menu(int id) {
		((Toolbar) editor.findViewById(R.id._toolbar)).getMenu().performIdentifierAction(id, 0);
		Typeface typeface = ((EditText) editor.findViewById(R.id.textview1)).getTypeface();
		return typeface == null ? Typeface.NORMAL : typeface.getStyle();
	}

	private boolean underlined() {
		// Underline is a paint flag, not part of the typeface style, so it is checked apart from
		// what menu returns.
		return (((EditText) editor.findViewById(R.id.textview1)).getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0;
	}

	/** Creates and destroys the surface of the scan preview, as showing and hiding it does. */
	private void surface(boolean created) {
		// The preview is the first child of linear_camera. Its fake holder calls back only when
		// the test drives it.
		SurfaceView preview = (SurfaceView) ((ViewGroup) editor.findViewById(R.id.linear_camera)).getChildAt(0);
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				callback.surfaceCreated(preview.getHolder());
			}
			else {
				callback.surfaceDestroyed(preview.getHolder());
			}
		}
	}

	private void dictate(String... results) {
		editor.findViewById(R.id.lin_voice).performClick();
		// The voice button opens a dialog, and the recognizer is checked only after that dialog's
		// positive button is pressed.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(recognizer).getLastRecognizerIntent().getAction());
		for (String result : results) {
			Bundle bundle = new Bundle();
			// Each string arrives as a one-candidate result in its own onResults call, like a
			// separate utterance.
			bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(result)));
			shadowOf(recognizer).triggerOnResults(bundle);
		}
	}

	@Test
	public void menuItemsStyleTheText() {
		editor = openEditor();
		// As the asserts show: 4 gives bold, then 5 gives italic alone, and a second 5 turns
		// italic off. 6 adds underline, 7 clears both the style and the underline, and pressing 4
		// twice toggles bold back off.
		assertEquals(Typeface.BOLD, menu(4));
		assertEquals(Typeface.ITALIC, menu(5));
		assertEquals(Typeface.NORMAL, menu(5));
		assertEquals(Typeface.BOLD, menu(4));
		menu(6);
		assertTrue(underlined());
		assertEquals(Typeface.NORMAL, menu(7));
		assertFalse(underlined());
		assertEquals(Typeface.BOLD, menu(4));
		assertEquals(Typeface.NORMAL, menu(4));
	}

	@Test
	public void dictationAppendsPunctuatedSentences() {
		editor = openEditor();
		dictate("hello how are you", "therefore we go");
		// Results are joined by one space. Here hello is capitalised and gets "!", how are you
		// ends with "?", and therefore opens a capitalised sentence followed by a comma, with a
		// full stop at the end.
		assertEquals("Hello! how are you? Therefore, we go.", text());
	}

	@Test
	public void questionWordsEndWithAQuestionMarkAndOtherSentencesWithAFullStop() {
		editor = openEditor();
		dictate("where is it", "we go");
		// Where opens a question ending in "?", and we go gets a capital letter and a full stop.
		assertEquals("Where is it? We go.", text());
	}

	@Test
	public void scanShowsThePreviewAndClearEmptiesTheText() {
		editor = openEditor();
		View camera = editor.findViewById(R.id.linear_camera);
		assertEquals(View.GONE, camera.getVisibility());
		editor.findViewById(R.id.lin_scan).performClick();
		assertEquals(View.VISIBLE, camera.getVisibility());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.lin_clear).getVisibility());
		// Under Robolectric the detector's dependencies are missing, and the first log under the
		// tag MainActivity reports it.
		assertEquals("Detector dependencies are not yet available", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
		// Creating and then destroying the surface must not throw while no working source exists.
		surface(true);
		surface(false);

		((EditText) editor.findViewById(R.id.textview1)).setText("read by the camera");
		editor.findViewById(R.id.txt_clear).performClick();
		assertEquals("", text());
	}

	@Test
	public void theCameraStartsOnlyWithItsPermissionAndIsReleasedOnStop() {
		ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class).setup();
		editor = controller.get();
		// Registers camera 0 so CameraSource can open a shadow camera.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		List<String> released = new ArrayList<>();
		// Finds nothing and records its release, so the test can see when the camera source frees
		// it.
		Detector<TextBlock> detector = new Detector<TextBlock>() {
			@Override
			public SparseArray<TextBlock> detect(Frame frame) {
				return new SparseArray<>();
			}

			@Override
			public void release() {
				released.add("detector");
			}
		};
		CameraSource source = new CameraSource.Builder(editor, detector).build();
		// Swaps in a source built on the recording detector before the scan button shows the
		// preview.
		editor.cameraSource = source;
		editor.findViewById(R.id.lin_scan).performClick();
		// With the permission denied, surfaceCreated must leave the source stopped, so there is no
		// preview size. Once the permission is granted, the same callback starts the source and a
		// size is set.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		surface(true);
		assertNull(source.getPreviewSize());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		surface(true);
		assertNotNull(source.getPreviewSize());

		controller.pause().stop();
		// Stopping the activity releases the source, which releases the detector exactly once.
		assertEquals(Arrays.asList("detector"), released);
		controller.restart().resume();
		// After restart the container still holds one preview, so returning to the screen does not
		// add another.
		assertEquals(1, ((ViewGroup) editor.findViewById(R.id.linear_camera)).getChildCount());
	}

	@Test
	public void requestHandsTheBodyOrTheErrorWithItsTagToTheMainThread() throws Exception {
		// Port 0 lets the system choose a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "the page".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<String> got = new ArrayList<>();
		RequestNetwork.RequestListener listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String tag, String response) {
				// Each entry records the tag, the result and whether the call ran on the main
				// looper.
				got.add(tag + " " + response + " " + (Looper.myLooper() == Looper.getMainLooper()));
			}

			@Override
			public void onErrorResponse(String tag, String message) {
				got.add(tag + " error " + (Looper.myLooper() == Looper.getMainLooper()));
			}
		};
		try {
			new RequestNetwork(activity).startRequestNetwork("GET", url, "open", listener);
			await(got, 1);
		}
		finally {
			// Stopping the server before the second request makes the same URL fail, so that call
			// takes the error path.
			server.stop(0);
		}
		new RequestNetwork(activity).startRequestNetwork("GET", url, "closed", listener);
		await(got, 2);
		assertEquals(Arrays.asList("open the page true", "closed error true"), got);
	}

	private void await(List<String> got, int size) throws InterruptedException {
		// Polls up to 200 times every 25 ms, about five seconds. It returns quietly on timeout,
		// leaving the final assertEquals to show what is missing.
		for (int i = 0; i < 200 && got.size() < size; i++) {
			Thread.sleep(25);
			// Callbacks posted from the request thread wait in the main looper until idle runs
			// them.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
