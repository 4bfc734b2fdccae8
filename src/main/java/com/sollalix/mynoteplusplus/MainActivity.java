/*
 * Lists the notes, which are kept as one JSON array of maps in the "sp" preferences, showing each
 * note's title and cal. Before opening another screen it writes "pos": empty from the add button,
 * or the tapped row index for the viewer, which also receives title and cal as extras. The list is
 * read again on every onResume, so changes made on the other screens show up when the user comes
 * back.
 */
package com.sollalix.mynoteplusplus;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
	
	private Toolbar _toolbar;
	
	/**
	 * Never changed here, so the storage key built from it is always "0".
	 */
	private double note = 0;
	
	private ArrayList<HashMap<String, Object>> map = new ArrayList<>();
	
	private ListView listview1;
	private Button add;
	
	/**
	 * One Intent is reused: setClass retargets it, and extras added by a row tap stay on it for
	 * later starts.
	 */
	private Intent intent = new Intent();
	private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.main);
		initialize(_savedInstanceState);
	}
	
	private void initialize(Bundle _savedInstanceState) {
		_toolbar = findViewById(R.id._toolbar);
		setSupportActionBar(_toolbar);
		listview1 = findViewById(R.id.listview1);
		add = findViewById(R.id.add);
		sp = getSharedPreferences("sp", Activity.MODE_PRIVATE);
		
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// An empty "pos" makes the editor start a new note.
				sp.edit().putString("pos", "").commit();
				intent.setClass(getApplicationContext(), EditorActivity.class);
				startActivity(intent);
			}
		});
		
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> _param1, View _param2, int _param3, long _param4) {
				// commit writes before returning, so the opened screen reads the new pos. The row
				// position also indexes map, because the adapter shows map in order.
				sp.edit().putString("pos", String.valueOf(_param3)).commit();
				intent.setClass(getApplicationContext(), ViewActivity.class);
				intent.putExtra("title", map.get(_param3).get("title").toString());
				intent.putExtra("cal", map.get(_param3).get("cal").toString());
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		_data();
	}
	
	// Reads the list again each time the screen shows, so notes saved or deleted elsewhere appear.
	private void _data() {
		map = new ArrayList<>();
		// A missing or empty value leaves the list empty instead of handing Gson an empty string.
		if (!sp.getString(String.valueOf((long)(note)), "").equals("")) {
			map = new Gson().fromJson(sp.getString(String.valueOf((long)(note)), ""), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
		}
		// Each row shows title on its first line and cal on its second.
		listview1.setAdapter(new SimpleAdapter(this, map, android.R.layout.simple_list_item_2, new String[]{"title", "cal"}, new int[]{android.R.id.text1, android.R.id.text2}));
	}
}
