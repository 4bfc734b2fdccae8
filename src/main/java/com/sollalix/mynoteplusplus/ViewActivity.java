/*
 * Shows one saved note read-only and offers delete, export, share and edit actions on it. onCreate
 * binds views and preferences through initialize, then runs initializeLogic at once if both
 * storage permissions are held, or else after the permission reply. initializeLogic sets the font,
 * title and subtitle, then _data loads the note list as JSON from SharedPreferences and shows the
 * entry picked by the stored "pos" index. The options dialog routes each choice to a helper, and
 * all of these helpers rely on the map and position fields that _data filled.
 */
package com.sollalix.mynoteplusplus;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class ViewActivity extends AppCompatActivity {
	
	/**
	 * Holds no scheduled tasks in the code shown here; onDestroy cancels it.
	 */
	private Timer _timer = new Timer();
	
	private Toolbar _toolbar;
	
	/**
	 * Turned into the preferences key of the note list. It stays 0 in this class, so the key is
	 * "0".
	 */
	private double note = 0;
	/**
	 * Index into map of the shown note. It is -1 when no "pos" is stored.
	 */
	private double position = 0;
	private String subtitle = "";
	private String name = "";
	private String fontName = "";
	private String typeace = "";
	
	/**
	 * Note records decoded from JSON; each one read here carries a "text" entry. It stays an empty
	 * list when nothing is stored.
	 */
	private ArrayList<HashMap<String, Object>> map = new ArrayList<>();
	
	private ScrollView vscroll1;
	private LinearLayout linear1;
	private TextView textview1;
	
	private AlertDialog.Builder dialog;
	/**
	 * Reused by _edit for every launch of the editor.
	 */
	private Intent intent = new Intent();
	private SharedPreferences sp;
	/**
	 * One shared animator, so each _bounce call retargets and restarts it.
	 */
	private ObjectAnimator oa_d = new ObjectAnimator();
	private TimerTask t;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.view);
		initialize(_savedInstanceState);
		// Asks for both storage permissions if either one is missing. Request code 1000 must match
		// the check in onRequestPermissionsResult.
		if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1000);
		}
		else {
			initializeLogic();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// initializeLogic runs for this code whether or not the user granted the permissions.
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				onBackPressed();
			}
		});
		
		vscroll1 = findViewById(R.id.vscroll1);
		linear1 = findViewById(R.id.linear1);
		textview1 = findViewById(R.id.textview1);
		// Private preferences file that holds both the JSON note list and the "pos" index.
		sp = getSharedPreferences("sp", Activity.MODE_PRIVATE);
		dialog = new AlertDialog.Builder(this);
	}
	
	private void initializeLogic() {
		_changeActivityFont("pupcat");
		setTitle(getIntent().getStringExtra("title"));
		// Expects a "cal" extra from the caller, because String.concat throws on a null argument.
		subtitle = "Created on ".concat(getIntent().getStringExtra("cal"));
		getSupportActionBar().setSubtitle(subtitle);
		overridePendingTransition(0, 0);
		textview1.setTextIsSelectable(true);
		// Hides the up arrow that initialize turned on. The navigation listener stays attached.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		_data();
	}
	
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		_timer.cancel();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "Options").setIcon(R.drawable.menuics).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item is matched by its title, so this case must stay identical to the "Options" text
		// added in onCreateOptionsMenu.
		switch (item.getTitle().toString()) {
			
			case "Options":
			_option();
			return true;
			default:
			return super.onOptionsItemSelected(item);
		}
	}
	private void _data() {
		// Parses only when a non-empty value is stored, so a missing key leaves map as its empty
		// list.
		if (!sp.getString(String.valueOf((long)(note)), "").equals("")) {
			map = new Gson().fromJson(sp.getString(String.valueOf((long)(note)), ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		}
		if (!sp.getString("pos", "").equals("")) {
			// "pos" is stored as a whole-number string. For example, "2" parses to 2.0 and selects
			// map entry 2, which must exist or get throws.
			position = Double.parseDouble(sp.getString("pos", ""));
			textview1.setText(map.get((int)position).get("text").toString());
		}
		else {
			// Marks that no note is selected.
			position = -1;
		}
	}
	
	
	private void _ActionBar(final String _title) {
		getSupportActionBar().setSubtitle(_title);
	}
	
	
	private void _option() {
		
		final AlertDialog opt = new AlertDialog.Builder(this).create();
		View inflate = getLayoutInflater().inflate(R.layout.opt, null);
		
		TextView del = inflate.findViewById(R.id.del);
		TextView exter  = inflate.findViewById(R.id.exter);
		TextView share_note  = inflate.findViewById(R.id.sharenote);
		TextView edit_note  = inflate.findViewById(R.id.edit);
		
		del.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View _tag0) {
			
				_del();
				opt.dismiss();
			}
			
		});
		
		exter.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View _tag0) {
				
				_exter();
				opt.dismiss();
			}
			
		});
		
		share_note.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View _tag0) {
				
				_sharenote();
				opt.dismiss();
			}
			
		});
		
		edit_note.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View _tag0) {
				
				_edit();
				opt.dismiss();
			}
			
		});
		
		
		LinearLayout linear_bg =  inflate.findViewById(R.id.main);
		
		final GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#ffffff"));
		drawable.setCornerRadius(10f);
		
		linear_bg.setBackground(drawable);
		opt.setView(inflate);
		opt.setCancelable(true);
		opt.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		opt.show();
		// The fonts are applied after show(), once the dialog views are in place.
		del.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/pupcat.ttf"), Typeface.BOLD);
		edit_note.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/pupcat.ttf"), Typeface.BOLD);
		exter.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/pupcat.ttf"), Typeface.BOLD);
		share_note.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/pupcat.ttf"), Typeface.BOLD);
		
	}
	
	
	private void _edit() {
		// commit writes synchronously, so "pos" is saved before the editor starts. The cast drops
		// the fraction, for example 2.0 becomes "2".
		sp.edit().putString("pos", String.valueOf((long)(position))).commit();
		// If EditorActivity is already in the task, the activities above it are cleared rather
		// than a new copy being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(getApplicationContext(), EditorActivity.class);
		startActivity(intent);
	}
	
	
	private void _sharenote() {
		_shareText(map.get((int)position).get("text").toString());
	}
	
	
	private void _del() {
		// The builder is a shared field, so each call sets its icon, title and buttons again
		// before creating a fresh dialog.
		dialog.setIcon(R.drawable.ic_delete_black);
		dialog.setTitle("Remove Note? ");
		// The destructive action sits on the neutral button. The positive button, labelled Cancel,
		// only closes the dialog.
		dialog.setNeutralButton("Delete", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				// Removing by index shifts every later note down one place. The whole list is then
				// written back under the same key.
				map.remove((int)(position));
				sp.edit().putString(String.valueOf((long)(note)), new Gson().toJson(map)).commit();
				_customToast("Note deleted ❌");
				finish();
			}
		});
		dialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
			}
		});
		dialog.create().show();
	}
	
	
	private void _exter() {
		
		AlertDialog.Builder setName = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View inf = inflater.inflate(R.layout.export, null);
		setName.setView(inf);
		
		final AlertDialog setupdialog = setName.create();
		setupdialog.setCanceledOnTouchOutside(true);
		setupdialog.setCancelable(true);
		// The dialog is shown first, and the inflated views are then looked up and wired on the
		// shown layout.
		setupdialog.show();
		
		EditText edittext = inf.findViewById(R.id.edittext1);
		TextView exportbtn = inf.findViewById(R.id.export);
		TextView btncancel = inf.findViewById(R.id.cancel);
		TextView btnconfirm = inf.findViewById(R.id.confirm);
		ImageView imgclear = inf.findViewById(R.id.imgclear);
		
		edittext.setFocusableInTouchMode(true);
		
		btncancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View _tag0) {
				
				setupdialog.dismiss();
			}
		});
		
		imgclear.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View _tag0) {
				edittext.setText("");
			}
		});
		
		exportbtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View _tag0) {
				
				name = edittext.getText().toString();
				// A title of only spaces counts as empty, as the file name uses the trimmed text.
				if (name.trim().equals("")) {
					edittext.setError("Title cannot be empty");
				}
				else {
					// The folder is created before writing. For example, a title of " Shopping "
					// saves to ".../My Note++/Text/Shopping.txt" with the text currently shown in
					// textview1.
					FileUtil.makeDir(FileUtil.getExternalStorageDir().concat("/My Note++/Text/"));
					FileUtil.writeFile(FileUtil.getExternalStorageDir().concat("/My Note++/Text/".concat(name.trim().concat(".txt"))), textview1.getText().toString());
					setupdialog.dismiss();
					_successDialog("File saved on My Note++ folder ");
				}
			}
		});
		edittext.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/pupcat.ttf"), Typeface.BOLD);
		btnconfirm.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/pupcat.ttf"), Typeface.NORMAL);
		// Prefills the file name with the trimmed note title from the intent.
		edittext.setText(getIntent().getStringExtra("title").trim());
		
	}
	
	
	
	private void _setMaterialEffect(final View _view, final String _colors) {
		// An empty state set matches every state, so the ripple uses this single colour in all
		// states.
		ColorStateList rippleColor = new ColorStateList(
				new int[][]{new int[]{}},
				new int[]{Color.parseColor(_colors)}
			);
		// The view must already have a RippleDrawable background, or this cast throws
		// ClassCastException.
		RippleDrawable rippleDrawable = (RippleDrawable) _view.getBackground();
		rippleDrawable.setColor(rippleColor);
		_view.setBackground(rippleDrawable);
	}
	
	
	
	private void _customToast(final String _message) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom1,null);
		
		TextView mytoast = layout.findViewById(R.id.textview1);
		mytoast.setText(_message);
		
		LinearLayout mylayout = layout.findViewById(R.id.linear1);
		
		final GradientDrawable d = new GradientDrawable();
		d.setColor(Color.parseColor("#FFFFFF"));
		d.setCornerRadius(15f);
		d.setStroke(2, Color.parseColor("#880E4F"));
		mylayout.setBackground(d);
		
		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_SHORT);
		// Places the toast at the top of the screen, offset 150 pixels downward.
		toast.setGravity(Gravity.TOP,0,150);
		toast.setView(layout);
		toast.show();
	}
	
	
	private void _shareText(final String _text) {
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TEXT, _text);
		share.setType("text/plain");
		// Passing a null title gives the system chooser with no custom heading.
		startActivity(Intent.createChooser(share, null));
	}
	
	
	private void _gd(final View _view, final double _num, final String _color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor(_color));
		// The radius is truncated to an int, so 15.7 becomes 15.
		drawable.setCornerRadius((int)_num);
		_view.setBackground(drawable);
	}
	
	
	private void _bounce(final View _view) {
		oa_d.setTarget(_view);
		oa_d.setPropertyName("rotation");
		// Swings the view from 90 degrees back to upright over three seconds. BounceInterpolator
		// makes it rebound near the end.
		oa_d.setFloatValues(90f, 0f);
		oa_d.setDuration(3000);
		oa_d.setInterpolator(new BounceInterpolator());
		oa_d.start();
	}
	
	
	private void _successDialog(final String _msg) {
		final AlertDialog success_dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflate = getLayoutInflater();
		// With both cancel options off, only the OK button can close the dialog.
		success_dialog.setCancelable(false);
		success_dialog.setCanceledOnTouchOutside(false);
		success_dialog.getWindow().setGravity(Gravity.BOTTOM);
		View inflate_view = inflate.inflate(R.layout.success,null);
		success_dialog.setView(inflate_view);
		// Must run before the dialog first shows, because window features can't change once
		// content is set.
		success_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		success_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		
		LinearLayout background = inflate_view.findViewById(R.id.linear_bg);
		Button ok_button= inflate_view.findViewById(R.id.okay_button);
		ImageView image_header = inflate_view.findViewById(R.id.img_header);
		TextView textview_msg = inflate_view.findViewById(R.id.txt_msg);
		
		_gd(background, 15, "#FFFFFF");
		_gd(ok_button, 15, "#880E4F");
		image_header.setElevation(5f);
		textview_msg.setText(_msg);
		
		
		ok_button.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View _view) {
				success_dialog.dismiss();
			}
			
		});
		
		success_dialog.show();
		// The animation starts after show so the header is on screen while it bounces.
		_bounce(image_header);
		textview_msg.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/pupcat.ttf"), Typeface.NORMAL);
	}
	
	
	private void _changeActivityFont(String fontname) {
		this.fontName = "fonts/";
		// Builds the asset path, for example "pupcat" becomes "fonts/pupcat.ttf".
		this.fontName = this.fontName.concat(fontname.concat(".ttf"));
		overrideFonts(this,getWindow().getDecorView());
	}
	
	private void overrideFonts(final Context context, final View v) {
		try {
			// Loads the font again on each recursive call, once for every view visited.
			Typeface tp = Typeface.createFromAsset(getAssets(), fontName);
			// Walks the view tree depth-first, so only leaf views get the font applied.
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					overrideFonts(context, child);
				}
			} else if (v instanceof TextView ) {
				((TextView) v).setTypeface(tp);
			} else if (v instanceof EditText ) {
				((EditText) v).setTypeface(tp);
			} else if (v instanceof Button)   {
				((Button) v).setTypeface(tp);
			}
		} catch (Exception e) {
			// Any failure, such as a missing asset, shows a toast instead of crashing. This can
			// repeat once for each view visited.
			_customToast("Error Loading Font");
		}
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
		// Both bounds are inclusive. For example, _min 3 and _max 5 gives nextInt(3) + 3, a value
		// from 3 to 5. nextInt throws when _max is below _min.
		return random.nextInt(_max - _min + 1) + _min;
	}
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			// The sparse array can also hold unchecked positions as false, so only the true ones
			// are added.
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	@Deprecated
	public float getDip(int _input){
		// Converts dp to pixels for this screen's density. For example, 10 dp at density 2.0 gives
		// 20.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	@Deprecated
	public int getDisplayWidthPixels(){
		return getResources().getDisplayMetrics().widthPixels;
	}
	@Deprecated
	public int getDisplayHeightPixels(){
		return getResources().getDisplayMetrics().heightPixels;
	}
}
