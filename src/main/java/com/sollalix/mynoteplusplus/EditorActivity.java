/*
 * Runs the note editor screen. Text reaches the EditText in three ways: typing, live camera text
 * recognition, or speech dictation that _write turns into capitalised, punctuated sentences. It
 * leaves through a title dialog that stores the whole note list as JSON in shared preferences.
 * onCreate binds views and listeners in initialize, then runs initializeLogic either at once, when
 * all four runtime permissions are held, or after the permission result arrives; initializeLogic
 * fills the word lists and loads any note selected under the "pos" preference via _data. onStart
 * and onStop build and tear down the camera preview each time the screen becomes visible, and
 * every exit goes through _set back to MainActivity.
 */
package com.sollalix.mynoteplusplus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

public class EditorActivity extends AppCompatActivity {
	
	private Toolbar _toolbar;
	
	private LinearLayout linear1;
	private LinearLayout lin_footer;
	private LinearLayout linear_camera;
	private LinearLayout lin_note;
	private LinearLayout lin_clear;
	private EditText textview1;
	private TextView txt_clear;
	private LinearLayout lin_scan;
	private LinearLayout lin_voice;
	private LinearLayout lin_save;
	private ImageView img_camera;
	private TextView textview3;
	private ImageView img_tts;
	private TextView textview4;
	private ImageView save;
	private TextView textview5;
	
	private File _file_cam;
	/**
	 * Request code tied to the prepared camera capture intent below.
	 */
	public final int REQ_CD_CAM = 101;
	
	private SharedPreferences prefs;
	private AlertDialog.Builder spdia;
	private AlertDialog.Builder dia_icons;
	private AlertDialog.Builder saveDialog;
	/**
	 * Sends the single GET request made in initializeLogic; its listener is built at the end of
	 * initialize.
	 */
	private RequestNetwork netsh;
	private RequestNetwork.RequestListener _netsh_request_listener;
	private String fontName = "";
	private String typeace = "";
	/**
	 * Index into notes of the note being edited, or -1 for a new note; _data sets it and the
	 * export button reads it to choose append or update.
	 */
	private double position = 0;
	/**
	 * Built fresh for each new note with the keys "text", "cal" and "title", the same shape Gson
	 * restores in _data.
	 */
	private HashMap<String, Object> noteEntry = new HashMap<>();
	/**
	 * Scratch state shared by _write, _find and _insert: sentence holds the text being built,
	 * punctuation the ending chosen by _find, and index doubles as the loop counter in both loops.
	 */
	private String sentence = "";
	private String punctuation = "";
	private double index = 0;
	private boolean boldToggled = false;
	private boolean italicsToggled = false;
	/**
	 * Its value, as a long string, is the shared-preferences key for the serialized list; at its
	 * initial 0 the key is "0".
	 */
	private double noteId = 0;
	private String name = "";
	
	/**
	 * The complete list of notes; saving rewrites the whole list under one key, not just the
	 * edited entry.
	 */
	private ArrayList<HashMap<String, Object>> notes = new ArrayList<>();
	private ArrayList<String> questionWords = new ArrayList<>();
	private ArrayList<String> adverbs = new ArrayList<>();
	private Calendar calendar = Calendar.getInstance();
	private Intent intent = new Intent();
	/**
	 * Capture intent that initialize points at _file_cam through EXTRA_OUTPUT.
	 */
	private Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	private SpeechRecognizer speechRecognizer;
	/**
	 * cameraSource stays null while the text detector is not operational and after onStop releases
	 * it; cameraView is replaced on each onStart.
	 */
	CameraSource cameraSource;
	SurfaceView cameraView;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.editor);
		initialize(_savedInstanceState);
		// Any one missing permission triggers a request for all four with code 1000, and
		// initializeLogic then waits for the callback instead of running here.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1000:
			// Runs for any result on request 1000, whatever the grants were; the camera start in
			// surfaceCreated checks the CAMERA permission again for this reason.
			initializeLogic();
			break;
			default:
			break;
		}
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _v) {
					onBackPressed();
				}
			});
		
		linear1 = findViewById(R.id.linear1);
		lin_footer = findViewById(R.id.lin_footer);
		linear_camera = findViewById(R.id.linear_camera);
		lin_note = findViewById(R.id.lin_note);
		lin_clear = findViewById(R.id.lin_clear);
		textview1 = findViewById(R.id.textview1);
		txt_clear = findViewById(R.id.txt_clear);
		lin_scan = findViewById(R.id.lin_scan);
		lin_voice = findViewById(R.id.lin_voice);
		lin_save = findViewById(R.id.lin_save);
		img_camera = findViewById(R.id.img_camera);
		textview3 = findViewById(R.id.textview3);
		img_tts = findViewById(R.id.img_tts);
		textview4 = findViewById(R.id.textview4);
		save = findViewById(R.id.save);
		textview5 = findViewById(R.id.textview5);
		prefs = getSharedPreferences("sp", Activity.MODE_PRIVATE);
		// From Android N onward the file is exposed through a FileProvider content URI, because
		// plain file URIs may not be handed to another app there; the authority packageName +
		// ".provider" must match a provider declared for the app.
		_file_cam = FileUtil.createNewPictureFile(getApplicationContext());
		
		Uri _uri_file_cam;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			_uri_file_cam = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", _file_cam);
		}
		else {
			_uri_file_cam = Uri.fromFile(_file_cam);
		}
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, _uri_file_cam);
		cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
		spdia = new AlertDialog.Builder(this);
		dia_icons = new AlertDialog.Builder(this);
		saveDialog = new AlertDialog.Builder(this);
		netsh = new RequestNetwork(this);
		textview1.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
					// Re-applies the same hint on every edit; the hint only shows while the field
					// is empty.
					textview1.setHint("Write Note ");
				}
				
				@Override
				public void beforeTextChanged(CharSequence _param1, int _param2, int _param3, int _param4) {
					
				}
				
				@Override
				public void afterTextChanged(Editable _param1) {
					
				}
			});
		
		txt_clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					// Clears only the editor text; the stored note changes only when export saves.
					textview1.setText("");
				}
			});
		
		lin_scan.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					try {
						// Shows the clear bar and the camera container that onPostCreate hid; the
						// preview itself starts in the surfaceCreated callback set up by
						// _text_scanner.
						lin_clear.setVisibility(View.VISIBLE);
						linear_camera.setVisibility(View.VISIBLE);
						_clickAnimation(lin_scan);
					}
					catch(Exception e) {
						Log.e("try/catch error", e.toString());
					}
				}
			});
		
		lin_voice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					_clickAnimation(lin_voice);
					// spdia is one shared builder, so each click sets the icon, title and positive
					// listener again, replacing the ones from the previous click.
					_DialogSetIcon(spdia);
					spdia.setTitle("Speech writing may require Internet connection");
					spdia.setPositiveButton("Continue?", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface _dialog, int _which) {
								Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH); intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName()); intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM); intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
								// Recognition runs with the free-form model and the default
								// locale; results arrive asynchronously in the listener's
								// onResults.
								speechRecognizer.startListening(intent);
							}
						});
					spdia.create().show();
				}
			});
		
		lin_save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					try {
						_saveblock();
						_clickAnimation(lin_save);
					}
					catch(Exception e) {
						Log.e("try/catch error", e.toString());
					}
					// Runs even when _saveblock throws, so the camera container is always hidden
					// and disabled after a save tap.
					linear_camera.setVisibility(View.GONE);
					linear_camera.setEnabled(false);
				}
			});
		
		speechRecognizer.setRecognitionListener(new RecognitionListener() {
				@Override
				public void onReadyForSpeech(Bundle _param1) {
					
				}
				
				@Override
				public void onBeginningOfSpeech() {
					
				}
				
				@Override
				public void onRmsChanged(float _param1) {
					
				}
				
				@Override
				public void onBufferReceived(byte[] _param1) {
					
				}
				
				@Override
				public void onEndOfSpeech() {
					
				}
				
				@Override
				public void onError(int _param1) {
					// Every error code falls to the default branch and is ignored, so a failed
					// recognition leaves the editor text as it was.
					switch (_param1) {
						default:
						break;
					}
				}
				
				@Override
				public void onResults(Bundle _param1) {
					ArrayList<String> _result = _param1.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
					// Only the first entry of the results list is used, and it passes through
					// _write, which appends it to the existing text rather than replacing it.
					_write(_result.get(0));
				}
				
				@Override
				public void onPartialResults(Bundle _param1) {
					
				}
				
				@Override
				public void onEvent(int _param1, Bundle _param2) {
					
				}
			});
		
		_netsh_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2) {
				
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
	}
	
	private void initializeLogic() {
		_changeActivityFont("pupcat");
		// Both listener callbacks are empty, so the response or error of this request has no
		// effect on the screen.
		netsh.startRequestNetwork("GET", "http://www.google.com", "  ", _netsh_request_listener);
		setTitle("Add Note");
		overridePendingTransition(0, 0);
		// The word lists must be filled before any dictation result reaches _find and _write.
		_questions();
		_adverb();
		_data();
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		// Inclusive of both bounds: with 1 and 6, nextInt(6) gives 0 to 5, and adding 1 yields 1
		// to 6.
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		// Keeps only positions whose checked value is true and returns them as doubles; unchecked
		// entries in the sparse array are skipped.
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	@Deprecated
	public float getDip(int _input) {
		// Converts a dp value to pixels using the current display density.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		try {
			// Each onStart adds another SurfaceView and builds a new recognizer and camera source
			// bound to it. onStop removes and releases them.
			cameraView = new SurfaceView(this);
			// onStart can run before initializeLogic when permissions are still pending; this
			// setup does not depend on it, and surfaceCreated checks the CAMERA permission itself.
			linear_camera.addView(cameraView);
			_text_scanner();
		}
		catch(Exception e) {
			Log.e("try/catch error", e.toString());
		}
		// Turns the up arrow that initialize enabled back off on every start; the navigation click
		// listener stays attached.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Removing the view and releasing the camera source here pairs with the view and camera
		// source created in onStart, so the next onStart starts from a clean container.
		linear_camera.removeView(cameraView);
		// Releasing the camera source also releases its detector.
		if (cameraSource != null) {
			cameraSource.release();
			cameraSource = null;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The recognizer is created once in initialize, so it is destroyed only when the activity
		// is destroyed, not on each stop.
		speechRecognizer.destroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids 4 to 7 are not used for dispatch; onOptionsItemSelected matches on these title
		// strings, so renaming a title here also requires changing its case there.
		menu.add(0, 4, 4, "bold").setIcon(R.drawable.bold).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 5, 5, "italics").setIcon(R.drawable.fon_3).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 6, 6, "underline").setIcon(R.drawable.fon_2).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, 7, 7, "normal").setIcon(R.drawable.fon_1).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The home/up item matches no title and falls through to super.
		switch(item.getTitle().toString()) {
			case "normal":
			_normal();
			return true;
			
			case "underline":
			_underline();
			return true;
			
			case "bold":
			_Bold();
			return true;
			
			case "italics":
			_italics();
			return true;
			
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called; every path leaves by launching MainActivity in
		// _set, or stays when the dialog is dismissed.
		if (textview1.getText().toString().length() > 0) {
			saveDialog.setTitle("Save Changes");
			saveDialog.setMessage("Do you want to save? ");
			saveDialog.setPositiveButton("Save", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						try {
							// Opens the second, title-entry dialog when text is present; the
							// actual save happens only when that dialog's export button is
							// pressed.
							_saveblock();
						}
						catch(Exception e) {
							Log.e("try/catch error", e.toString());
						}
					}
				});
			saveDialog.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _which) {
						// Leaves without writing anything to preferences.
						_set();
					}
				});
			saveDialog.create().show();
		}
		else {
			_set();
		}
	}
	
	@Override
	protected void onPostCreate(Bundle _savedInstanceState) {
		super.onPostCreate(_savedInstanceState);
		// Runs after onCreate, so the camera container and clear bar start hidden until the scan
		// button shows them.
		linear_camera.setVisibility(View.GONE);
		lin_clear.setVisibility(View.GONE);
		// Gives the footer an elevation of 5 and a filled, rounded background with a 40 px corner
		// radius.
		_CardView(lin_footer, 5, 40);
	}
	
	private void _location_variable() {
		
	}
	
	private void _openEmail() {
		intent.setAction(Intent.ACTION_VIEW);
		// These open helpers reuse the shared intent field, so the action, data and extras set
		// here stay on it; _set later changes only its class and flags.
		intent.setData(Uri.parse("mailto:developer@mail.example"));
		intent.putExtra("subject", "Subject:");
		intent.putExtra("body", "Write your message... ");
		startActivity(intent);
	}
	
	private void _openWhatsapp() {
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+0000000000"));
		startActivity(intent);
	}
	
	private void _openFacebook() {
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://www.facebook.com/exampleuser"));
		startActivity(intent);
	}
	
	private void _customToast(final String _string) {
		// The local textview1 and linear1 shadow the activity fields, so this styling touches only
		// the toast layout and never the editor.
		View layout = getLayoutInflater().inflate(R.layout.custom1, null); TextView textview1 = layout.findViewById(R.id.textview1);
		LinearLayout linear1 = layout.findViewById(R.id.linear1);
		GradientDrawable gd1 = new GradientDrawable(); gd1.setColor(Color.parseColor("#FFFFFF")); gd1.setCornerRadius(15); gd1.setStroke(2, Color.parseColor("#880E4F")); linear1.setBackground(gd1); textview1.setText(_string); final Toast toast = new Toast(getApplicationContext()); toast.setDuration(Toast.LENGTH_SHORT); toast.setGravity(Gravity.TOP, 0, 150); toast.setView(layout); toast.show();
	}
	
	private void _clickAnimation(View _view) {
		// Grows the view from 90% to full size over 300 ms around a pivot at 50% of its width and
		// 70% of its height; fillAfter keeps the final full size.
		final android.view.animation.ScaleAnimation scaleAnimation = new android.view.animation.ScaleAnimation(0.9f, 1f, 0.9f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f); scaleAnimation.setDuration(300); scaleAnimation.setFillAfter(true); _view.startAnimation(scaleAnimation);
	}
	
	private void _text_scanner() {
		try {
			TextRecognizer detector = new TextRecognizer.Builder(getApplicationContext()).build();
			
			
			// When the detector is not operational no camera source is built, but the surface
			// callback and processor are still attached; the null checks below cover that case.
			if(!detector.isOperational()) {
				Log.w("MainActivity", "Detector dependencies are not yet available");
			}
			else {
				// Uses the back camera with a requested 1280 by 1024 preview, 2 frames per second
				// and autofocus; the camera picks the nearest supported size.
				cameraSource = new CameraSource.Builder(getApplicationContext(), detector).setFacing(CameraSource.CAMERA_FACING_BACK).setRequestedPreviewSize(1280, 1024).setRequestedFps(2.0f).setAutoFocusEnabled(true).build();
			}
			
			// The camera runs only while the surface exists: it starts in surfaceCreated and stops
			// in surfaceDestroyed.
			cameraView.getHolder().addCallback(new SurfaceHolder.Callback() {
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					
				}
				
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					if (cameraSource != null) {
						cameraSource.stop();
					}
				}
				
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					try {
						// There is no camera source while the detector is not operational, and
						// the camera stays off when its permission was denied.
						if (cameraSource != null && ContextCompat.checkSelfPermission(EditorActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
							cameraSource.start(cameraView.getHolder());
						}
					}
					catch(IOException e) {
						e.printStackTrace();
					}
				}
			});
			
			detector.setProcessor(new Detector.Processor<TextBlock>() {
				@Override
				public void release() {
					
				}
				
				@Override
				public void receiveDetections(final Detector.Detections<TextBlock> detections) {
					final SparseArray<TextBlock> items = detections.getDetectedItems();
					
					// Frames with no text blocks are skipped, so the last recognised text stays in
					// the editor until new text is seen.
					if(items.size() != 0) {
						// Detection results are handled on a worker thread, so the text update is
						// posted to run on the UI thread.
						textview1.post(new Runnable() {
							@Override
							public void run() {
								StringBuilder stringBuilder = new StringBuilder();
								for(int i = 0; i < items.size(); ++i) {
									TextBlock item = items.valueAt(i);
									stringBuilder.append(item.getValue());
									stringBuilder.append("\n");
								}
								// Each frame with text replaces the whole editor content, one line
								// per block in the sparse array's order; for blocks "A" and "B"
								// the editor holds "A\nB\n".
								textview1.setText(stringBuilder.toString());
							}
						});
					}
				}
			});
		}
		catch(Exception e) {
			Log.e("try/catch error", e.toString());
		}
	}
	
	private void _insert(final String _string, final String _s, final String _s0) {
		// Only the length of _s is used: _string is placed right after that many characters of
		// _s0. For "!", "Hello" and "Hello there" this gives "Hello!" + " there" = "Hello! there".
		sentence = _s0.substring(0, _s.length()).concat(_string.concat(_s0.substring(_s.length(), _s0.length())));
	}
	
	// Ends the sentence with a question mark when it starts with a question word
	private void _find(final String _s) {
		// Defaults to ". " and switches to "?" when any question word matches; because every match
		// sets the same value, the order of the list does not matter.
		punctuation = ". ";
		index = 0;
		for(int _repeat8 = 0; _repeat8 < questionWords.size(); _repeat8++) {
			// This is a plain case-sensitive prefix test against lowercase words, with no check
			// for word boundaries.
			if (_s.startsWith(questionWords.get((int)index))) {
				punctuation = "?";
			}
			index++;
		}
	}
	
	private void _write(final String _s) {
		_find(_s);
		// Capitalises the first character; an empty string would make substring(0, 1) throw, so a
		// non-empty input is required.
		sentence = _s.substring(0, 1).toUpperCase().concat(_s.substring(1, _s.length()));
		if (_s.startsWith("hello")) {
			_insert("!", "Hello", sentence);
			// Re-runs _find on the text after "hello" plus one more character, so the ending
			// follows the rest of the sentence. For "hello how are you" that is "how are you",
			// giving "Hello! How..." no, "Hello! how are you?" since only the first letter is
			// capitalised.
			if (_s.length() >= 6) {
				_find(_s.substring(6, _s.length()));
			}
		}
		index = 0;
		// An adverb at the start gets a comma after it: "therefore we go" becomes "Therefore, we
		// go", and with the default ending the result is "Therefore, we go. ".
		for(int _repeat20 = 0; _repeat20 < adverbs.size(); _repeat20++) {
			if (_s.startsWith(adverbs.get((int)index))) {
				_insert(",", adverbs.get((int)index), sentence);
			}
			index++;
		}
		sentence = sentence.concat(punctuation);
		// Joins the trimmed existing text, one space and the new sentence, then trims again, so
		// the trailing space of ". " is dropped and an empty editor gets no leading space.
		textview1.setText(textview1.getText().toString().trim().concat(" ".concat(sentence)).trim());
	}
	
	private void _adverb() {
		// Appends to the list on each call, so it is meant to run once per activity, from
		// initializeLogic.
		adverbs.add("furthermore");
		adverbs.add("moreover");
		adverbs.add("additionally");
		adverbs.add("meanwhile");
		adverbs.add("although");
		adverbs.add("therefore");
		adverbs.add("specifically");
	}
	
	private void _questions() {
		// Entries are matched as prefixes of the whole dictated sentence, so the multi-word
		// entries such as "do you" need the exact spacing shown.
		questionWords.add("who");
		questionWords.add("whom");
		questionWords.add("whose");
		questionWords.add("what");
		questionWords.add("when");
		questionWords.add("where");
		questionWords.add("why");
		questionWords.add("which");
		questionWords.add("how");
		questionWords.add("are");
		questionWords.add("were");
		questionWords.add("is");
		questionWords.add("was");
		questionWords.add("did");
		questionWords.add("will");
		questionWords.add("shall");
		questionWords.add("would");
		questionWords.add("should");
		questionWords.add("do i");
		questionWords.add("do you");
		questionWords.add("do they");
		questionWords.add("does it");
		questionWords.add("do we");
	}
	
	private void _DialogSetIcon(final AlertDialog.Builder _d) {
		// Sets only the icon; callers still set the title and buttons.
		_d.setIcon(R.drawable.sev);
	}
	
	private void _CardView(final View _view, final double _elevation, final double _radius) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Applies the elevation and then replaces any existing background with a rounded shape
			// filled with one fixed color.
			_view.setElevation((float)_elevation);
		}
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#880E4F"));
		drawable.setCornerRadius((float)_radius);
		_view.setBackground(drawable);
	}
	
	private void _copy() {
		// Checks the raw length, so text made only of spaces still counts as copyable.
		if (textview1.getText().toString().length() < 1) {
			_customToast("Cannot copy empty text! ");
		}
		else {
			ClipboardManager clipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			clipMan.setPrimaryClip(ClipData.newPlainText("clipboard", textview1.getText().toString()));
			_customToast("Text Copied ");
		}
	}
	
	private void _Bold() {
		// Setting bold or italics replaces the other style, so each clears the other's toggle.
		if (boldToggled) {
			// Passing null as the typeface falls back to the default family, so each style change
			// drops the custom font that overrideFonts set on the editor.
			_toggleBold();
			textview1.setTypeface(null, Typeface.NORMAL);
		}
		else {
			_toggleBold();
			italicsToggled = false;
			textview1.setTypeface(null, Typeface.BOLD);
		}
	}
	
	private void _icons() {
		// Shows a credits dialog whose Okay button only closes it.
		dia_icons.setTitle("Contents ");
		dia_icons.setMessage("Icons used are from Iconic Android App by Example Studio\n\n"+"https://play.google.com/store/apps/details?id=example.iconic\n\n"+"The OCR Library:\n"+"LICENSE https://developers.google.com/vision/?source-post_page-----------a8ffabe3f5d6-------\n\n"+"TTS: Google Text to Speech Engine");
		dia_icons.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface _dialog, int _which) {
					
				}
			});
		dia_icons.create().show();
	}
	
	private void _privacy() {
		
	}
	
	private void _about() {
		// Shows the contact bottom sheet built in _initBottomSheet.
		_initBottomSheet();
	}
	
	private void _underline() {
		// Only sets the underline flag; _normal clears it.
		textview1.setPaintFlags(textview1.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
	}
	
	private void _normal() {
		boldToggled = false;
		italicsToggled = false;
		// Clears only the underline bit with AND NOT and keeps every other paint flag.
		textview1.setPaintFlags(textview1.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		// Reset point for all three styles: both toggles go false, the underline goes off and the
		// typeface goes to normal.
		textview1.setTypeface(null, Typeface.NORMAL);
	}
	
	private void _italics() {
		// Mirrors _Bold: turning italics on clears the bold toggle, because the editor holds one
		// style at a time.
		if (italicsToggled) {
			italicsToggled = false;
			textview1.setTypeface(null, Typeface.NORMAL);
		}
		else {
			italicsToggled = true;
			boldToggled = false;
			textview1.setTypeface(null, Typeface.ITALIC);
		}
	}
	
	private void _initBottomSheet() {
		final BottomSheetDialog dialog = new BottomSheetDialog(this);
		View view = getLayoutInflater().inflate(R.layout.cust, null);
		dialog.setContentView(view);
		LinearLayout fbc= view.findViewById(R.id.fbc); LinearLayout wsp = view.findViewById(R.id.wsp); LinearLayout mail = view.findViewById(R.id.mail); LinearLayout linear1 = view.findViewById(R.id.linear1
		); 
		//makes the background of the bottom sheet dialog transparent
		dialog.getWindow().findViewById(com.google.android.material.R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
		// The sheet is shown before the row listeners are attached; this still works because the
		// clicks arrive later on the UI thread.
		dialog.show();
		
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#880E4F"));
		drawable.setCornerRadius(15);
		linear1.setBackground(drawable);
		
		// Each contact row opens its view intent and then dismisses the sheet.
		mail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					_openEmail();
					dialog.dismiss();
					
				}
			});
		
		wsp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					_openWhatsapp();
					dialog.dismiss();
					
				}
			});
		
		fbc.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					_openFacebook();
					dialog.dismiss();
					
				}
			});
		
	}
	
	private void _toggleBold() {
		// Flips the flag; callers set the typeface to match right after.
		if (boldToggled) {
			boldToggled = false;
		}
		else {
			boldToggled = true;
		}
	}
	
	private void _shareapk() {
		
	}
	
	private void _data() {
		// Gson restores the list only when something is stored under the noteId key; otherwise
		// notes stays an empty list.
		if (!prefs.getString(String.valueOf((long)(noteId)), "").equals("")) {
			notes = (new Gson()).fromJson(prefs.getString(String.valueOf((long)(noteId)), ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		}
		// A non-empty "pos" preference means an existing note was picked: for "2", position
		// becomes 2.0 and the third note's "text" is loaded into the editor.
		if (!prefs.getString("pos", "").equals("")) {
			position = Double.parseDouble(prefs.getString("pos", ""));
			textview1.setText(notes.get((int)(position)).get("text").toString());
		}
		else {
			// -1 marks a new note, so export appends an entry instead of updating one.
			position = -1;
		}
	}
	
	private void _set() {
		intent.setClass(getApplicationContext(), MainActivity.class);
		// setFlags replaces any earlier flags; CLEAR_TOP returns to an existing MainActivity in
		// the task and finishes the activities above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void _saveblock() {
		// With nothing typed there is nothing to save, so it goes straight back to MainActivity.
		if (textview1.getText().toString().length() == 0) {
			_set();
		}
		else {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final View saveview = getLayoutInflater().inflate(R.layout.export, null);
			builder.setView(saveview);
			// The dialog can be closed by back or by an outside touch without saving anything.
			final AlertDialog dialog = builder.create(); dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.show();
			final EditText text = saveview.findViewById(R.id.edittext1); final TextView export = saveview.findViewById(R.id.export); final TextView cancel = saveview.findViewById(R.id.cancel); final TextView confirm = saveview.findViewById(R.id.confirm); final ImageView clear = saveview.findViewById(R.id.imgclear); text.setFocusableInTouchMode(true);
			
			
			cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						dialog.dismiss();
					}
				});
			
			clear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						text.setText("");
					}
				});
			
			export.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _view) {
						// The title is required only for display in the toast and for new entries;
						// an existing note keeps its old title and gets only its text updated.
						name = text.getText().toString();
						if (name.trim().equals("")) {
							text.setError("Title cannot be empty");
						}
						else {
							if (textview1.getText().toString().length() > 0) {
								// position -1 appends a new map with text, a formatted timestamp
								// and the title; any other position overwrites the "text" of that
								// entry in place.
								if (position == -1) {
									calendar = Calendar.getInstance();
									noteEntry = new HashMap<>();
									noteEntry.put("text", textview1.getText().toString());
									// The timestamp has a two-digit day, the full month name, two
									// spaces, the year, then 12-hour time with an AM/PM marker,
									// formatted in the default locale.
									noteEntry.put("cal", new SimpleDateFormat("dd MMMM  yyyy - hh:mm a").format(calendar.getTime()));
									noteEntry.put("title", name);
									notes.add(noteEntry);
								}
								else {
									notes.get((int)(position)).put("text", textview1.getText().toString());
								}
								_customToast("Saved  ".concat(name.trim()).concat(" ".concat("\u2611\uFE0F")));
								// commit writes synchronously and rewrites the entire serialized
								// list before _set leaves the screen.
								prefs.edit().putString(String.valueOf((long)(noteId)), new Gson().toJson(notes)).commit();
								_set();
							}
							else {
								_set();
							}
							dialog.dismiss();
						}
					}
				});
			// Pre-fills the title with the time stored in calendar, which is the activity's
			// creation time until a new note is saved.
			text.setText(new SimpleDateFormat("dd MMMM  yyyy - hh:mm a").format(calendar.getTime()));
			// Loads the same font asset used by _changeActivityFont, here applied to the dialog's
			// own views, which overrideFonts never reached.
			confirm.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/pupcat.ttf"), Typeface.BOLD);
			text.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/pupcat.ttf"), Typeface.NORMAL);
		}
	}
	
	private void _changeActivityFont(String fontname) {
		
		// "pupcat" becomes "fonts/pupcat.ttf" inside the app assets.
		fontName = "fonts/".concat(fontname.concat(".ttf"));
		overrideFonts(this, getWindow().getDecorView());
	}
	
	private void overrideFonts(final Context context, final View v) {
		try {
			// The asset is loaded before any recursion, so a missing font fails at the root call
			// and shows a single toast.
			Typeface myTypeface = Typeface.createFromAsset(getAssets(), fontName);
			// Walks the view tree depth-first and applies the font to each text-bearing leaf;
			// views added later, such as dialogs and toasts, are not covered.
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i); overrideFonts(context, child);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(myTypeface);
			} else if (v instanceof EditText) {
				((EditText) v).setTypeface(myTypeface);
			} else if (v instanceof Button) {
				((Button) v).setTypeface(myTypeface);
			}
		} catch (Exception e) {
			// Any failure during the walk stops it at that view and shows a toast; views already
			// visited keep the new font.
			_customToast("Error Loading Font");
		} 
	}
	
}
