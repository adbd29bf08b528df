/*
 * Shows one folder's images in a grid and lets the user pick up to three, counting images already
 * chosen elsewhere as passed in img_count. Toggling a cell shows or hides its mark and updates the
 * count in the title. Confirm uploads each picked file and closes the screen once every upload has
 * reported success or failure. Back, by key or icon, reopens the folder list.
 */
package com.privirel.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirel.lucky.R;
import com.privirel.lucky.controller.AppState;
import com.privirel.lucky.controller.UploadController;
import com.privirel.lucky.v_dialog.WaitingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImgsActivity extends Activity implements View.OnClickListener {
	private GridView gridView;
	private Bundle extras;
    private ImageGridAdapter gridAdapter;
    private RelativeLayout titleBar;
    private ImageView backButton;
    private Button confirmButton;
    private TextView titleText;
    private String countTemplate;
    private FileTraversal folder;
    private ArrayList<String> selectedPaths;
    private WaitingDialog waitingDialog;
    private AppState shareState ;
	private int imageCount = 0;
	ImageGridAdapter.ItemToggleListener toggleListener = new ImageGridAdapter.ItemToggleListener() {
		
		@Override
		public void onItemToggled(View itemView, int pos, ImageView toggleMark) {
			// pos indexes folder.files, the same list the grid adapter was built on.
			String path = folder.files.get(pos);
			int count = 0;
			if (toggleMark.isShown()) {
				toggleMark.setVisibility(View.INVISIBLE);
				selectedPaths.remove(path);
				// The title counts the earlier picks too, as the first title does.
				count = selectedPaths.size() + imageCount;
				String text = countTemplate.replace("$num$", ""+count);
				titleText.setText(text);
			} else if((selectedPaths.size()+imageCount) < 3) {
				toggleMark.setVisibility(View.VISIBLE);
				selectedPaths.add(path);
				count = selectedPaths.size() + imageCount;
				String text = countTemplate.replace("$num$", ""+count);
				titleText.setText(text);
			}
		}
	};
	
	private void returnToFolderList() {
		Intent intent = new Intent(this, ImgFileListActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		returnToFolderList();
	}
	
	@Override
	public void onClick(View btn) {
		int id = btn.getId();
		switch (id) {
		case R.id.iv_back:
			returnToFolderList();
			break;
		case R.id.bt_confirm:
			uploadSelected();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Uploads the selected images as share photos; the screen closes when every upload answered.
	 */
	private void uploadSelected() {
		// Confirm with nothing picked does nothing and leaves the screen open.
		if (selectedPaths.isEmpty()) {
			return;
		}
		waitingDialog.show();
		// A one-element array lets the anonymous listener decrement the count; it starts at the
		// number of files sent.
		final int[] left = {selectedPaths.size()};
		UploadController controller = new UploadController(1);
		controller.setListener(new UploadController.UploadListener() {
			@Override
			public void onProgress(int uploadType, List<File> files, File file, long progress, long total, boolean failed) {
				// Only a failed progress report counts as an answer; ordinary progress updates are
				// ignored.
				if (failed) {
					onUploaded();
				}
			}

			@Override
			public void onSuccess(int uploadType, String json) {
				onUploaded();
			}

			private void onUploaded() {
				// For two files the count goes 2, 1, 0, and only the last answer, success or
				// failure, hides the dialog and finishes the screen.
				if (--left[0] == 0) {
					waitingDialog.dismiss();
					finish();
				}
			}
		});
		for (String path : selectedPaths) {
			controller.upload(new File(path));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photogrally);
		extras = this.getIntent().getExtras();
		// The caller must put a FileTraversal under data, as the folder list does.
		folder = (FileTraversal)extras.getParcelable("data");
		
		countTemplate = this.getString(R.string.tx_select_photo);
		titleBar = (RelativeLayout)this.findViewById(R.id.rl_title_bar);
		backButton = (ImageView)this.findViewById(R.id.iv_back);
		titleText = (TextView)this.findViewById(R.id.tv_title);
		confirmButton = (Button)this.findViewById(R.id.bt_confirm);
		titleBar.setBackgroundColor(this.getResources().getColor(R.color.cl_title_bar_sub));
		titleText.setTextColor(Color.parseColor("#333333"));
		backButton.setVisibility(View.VISIBLE);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setText(R.string.tx_upload);
		confirmButton.setTextColor(Color.parseColor("#333333"));
		backButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		
		gridView = (GridView)this.findViewById(R.id.gridView1);
		gridAdapter = new ImageGridAdapter(this, folder.files, toggleListener);
		gridView.setAdapter(gridAdapter);
		// The toggle listener reads this list only on clicks, which come after onCreate has set
		// it.
		this.selectedPaths = new ArrayList<String>();
		this.waitingDialog =WaitingDialog.builder(this);
        this.shareState = AppState.getInstance();
        
        imageCount  = this.getIntent().getIntExtra("img_count", 0);
        // The first title shows only the earlier count, since nothing is picked yet.
        String text = countTemplate.replace("$num$", ""+imageCount);
		titleText.setText(text);
	}
}
