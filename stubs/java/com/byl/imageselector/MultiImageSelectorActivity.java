/*
 * Stand-in for the picture picker library com.byl.imageselector (which no registry serves). It
 * lists the picture files in the device's pictures folder; a tap picks or unpicks one (up to the
 * "max_select_count" extra, with "default_list" picked at the start), and the commit button
 * returns RESULT_OK with the picked paths under "select_result". There is no camera here.
 */
package com.byl.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.garvaza.yihao.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MultiImageSelectorActivity extends Activity {

	private final ArrayList<String> paths = new ArrayList<String>();
	private ListView list;
	private int maxCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.standin_image_selector);
		maxCount = getIntent().getIntExtra("max_select_count", 9);

		ArrayList<String> names = new ArrayList<String>();
		// Only files lying directly in the public Pictures folder are listed, sorted by file name,
		// where the library gathers pictures from the device's media store.
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				String name = file.getName().toLowerCase();
				if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg")
						|| name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".bmp")
						|| name.endsWith(".webp"))) {
					paths.add(file.getAbsolutePath());
					names.add(file.getName());
				}
			}
		}

		list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.standin_empty));
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		ArrayList<String> defaults = getIntent().getStringArrayListExtra("default_list");
		if (defaults != null) {
			for (String path : defaults) {
				if (paths.indexOf(path) >= 0 && list.getCheckedItemCount() < maxCount) {
					list.setItemChecked(paths.indexOf(path), true);
				}
			}
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (list.isItemChecked(position) && list.getCheckedItemCount() > maxCount) {
					list.setItemChecked(position, false);
					Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> picked = new ArrayList<String>();
				SparseBooleanArray checked = list.getCheckedItemPositions();
				for (int i = 0; i < paths.size(); i++) {
					if (checked.get(i)) {
						picked.add(paths.get(i));
					}
				}
				if (picked.size() == 0) {
					Toast.makeText(MultiImageSelectorActivity.this, "请选择图片", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				data.putStringArrayListExtra("select_result", picked);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
