/*
 * Lists the image folders found by PhotoLoader, one row per folder showing its path, photo count
 * and first image as cover. Tapping a row starts ImgsActivity with that folder as a parcel, plus
 * the img_count extra this screen was itself started with, and then closes this list.
 */
package com.privirel.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirel.gallery.PhotoLoader;
import com.privirel.gallery.PhotoPicker;
import com.privirel.lucky.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImgFileListActivity extends Activity implements AdapterView.OnItemClickListener {
	ListView listView;
	FolderListAdapter folderAdapter;
	PhotoLoader photoLoader;
	List<FileTraversal> folders;
	private PhotoPicker photoPicker;
	private RelativeLayout titleBar;
	private TextView titleText;
	private ImageView backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgfilelist);
		this.photoPicker = new PhotoPicker(this, "");
		
		listView = (ListView) this.findViewById(R.id.listView1);
		photoLoader = new PhotoLoader(this);
		folders = photoLoader.listFolders();
		List<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		if (folders != null) {
			for (int i = 0; i < folders.size(); i++) {
				HashMap<String, String> item = new HashMap<String, String>();
				// The keys match those FolderListAdapter reads; the count is the file total
				// followed by a fixed suffix, so a folder of 12 files shows 12 and the suffix.
				item.put("filecount", folders.get(i).files.size() + "张照片");
				// Each folder must hold at least one file, because its first path is taken as the
				// cover.
				item.put("imgpath", folders.get(i).files.get(0));
				item.put("filename", folders.get(i).path);
				items.add(item);
			}
		}
		folderAdapter = new FolderListAdapter(this, items);
		listView.setAdapter(folderAdapter);
		listView.setOnItemClickListener(this);
		ImageView ivBack = (ImageView)this.findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImgFileListActivity.this.finish();
				
			}
		});
		
		titleBar = (RelativeLayout)this.findViewById(R.id.rl_title_bar);
		titleText = (TextView)this.findViewById(R.id.tv_title);
		backButton = (ImageView)this.findViewById(R.id.iv_back);
		backButton.setVisibility(View.VISIBLE);
		titleBar.setBackgroundColor(this.getResources().getColor(R.color.cl_title_bar_sub));
		titleText.setText(R.string.tx_select_photos);
		titleText.setTextColor(Color.parseColor("#333333"));
		// This replaces the listener set on the same iv_back view above; both listeners only
		// finish the activity.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImgFileListActivity.this.finish();				
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		Intent intent = new Intent(this, ImgsActivity.class);
		Bundle data = new Bundle();
		// pos indexes folders directly, which works because the items were built from folders in
		// the same order.
		data.putParcelable("data", this.folders.get(pos));
		intent.putExtras(data);
		// img_count defaults to 0 when the caller did not set it.
		intent.putExtra("img_count", this.getIntent().getIntExtra("img_count", 0));
		startActivity(intent);
		this.finish();
		
	}
}
