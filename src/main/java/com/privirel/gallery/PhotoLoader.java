/*
 * Lists the device's images from the media store, groups them by parent folder and decodes files
 * into reduced bitmaps for display. listFolders uses queryImagePaths and getFolderName to build
 * one FileTraversal per distinct folder name, each holding its file paths. loadInto starts a
 * BitmapLoadTask, which decodes in the background with loadScaledBitmap and gives the bitmap to
 * the callback on the UI thread.
 */
package com.privirel.gallery;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.privirel.photo.FileTraversal;
import com.privirel.photo.ImageLoadCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class PhotoLoader {
	Context context;
	public PhotoLoader(Context context) {
		super();
		this.context = context;
	}

	public Bitmap loadScaledBitmap(Uri imgUri, int reqWidth, int reqHeight)
			throws FileNotFoundException {
		// 仅解码图片边界尺寸
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// First pass reads only the image size; decodeStream returns no pixels while
		// inJustDecodeBounds is true.
		InputStream in = context.getContentResolver().openInputStream(imgUri);
		BitmapFactory.decodeStream(in, null, options);
		close(in);
		// Each side is divided by the requested size and rounded up, and the larger ratio becomes
		// inSampleSize only when both ratios exceed 1. For 4000x3000 against 200x200, w is 20 and
		// h is 15, so inSampleSize is 20. A 300x150 image gives 2 and 1, so it is decoded at full
		// size.
		int w = (int) Math.ceil(options.outWidth / (float) reqWidth);
		int h = (int) Math.ceil(options.outHeight / (float) reqHeight);

		// options中的宽、高全部缩小sampleSize倍
		if (w > 1 && h > 1) {
			if (w > h)
				options.inSampleSize = w;
			else
				options.inSampleSize = h;
		}
		// The first stream has been read and closed, so a new one is opened for the real decode.
		options.inJustDecodeBounds = false;
		in = context.getContentResolver().openInputStream(imgUri);
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		close(in);
		return bitmap;
	}

	private static void close(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the second-to-last path segment, the parent directory's bare name:
	 * "/sdcard/DCIM/Camera/a.jpg" gives "Camera". Directories in different places that share a
	 * name are therefore grouped together.
	 */
	public String getFolderName(String filePath) {
		String[] folders = filePath.split("/");
		if (folders != null) {
			return folders[folders.length - 2];
		}
		return null;
	}

	public ArrayList<String> queryImagePaths() {
		// The intent only supplies the external images content URI and is never started.
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		Uri uri = intent.getData();
		ArrayList<String> paths = new ArrayList<String>();
		String[] columns = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, columns, null,
				null, null);
		// A null cursor gives an empty list rather than null.
		if (cursor == null) {
			return paths;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			paths.add(new File(path).getAbsolutePath());
		}
		cursor.close();
		return paths;
	}

	public void loadInto(ImageView target, ImageLoadCallback callback,
			String... filePaths) {
		BitmapLoadTask task = new BitmapLoadTask(target, callback);
		task.execute(filePaths);
	}

	public List<FileTraversal> listFolders() {
		List<FileTraversal> list = new ArrayList<FileTraversal>();
		ArrayList<String> paths = this.queryImagePaths();
		List<String> folderPaths = new ArrayList<String>();
		if (paths != null) {
			// The TreeSet removes duplicate folder names and sorts them, so folders come out in
			// alphabetical order. Each folder then scans every path to collect its files.
			Set<String> folderSet = new TreeSet<String>();
			for (int i = 0; i < paths.size(); i++) {
				String folderName = this.getFolderName(paths.get(i));
				folderPaths.add(folderName);
			}
			for (int i = 0; i < folderPaths.size(); i++) {
				folderSet.add(folderPaths.get(i));
			}
			String[] setArray = folderSet.toArray(new String[0]);
			for (int i = 0; i < setArray.length; i++) {
				String folderName = setArray[i];
				FileTraversal folder = new FileTraversal();
				folder.path = folderName;
				list.add(folder);
			}
			for (int i = 0; i < list.size(); i++) {
				FileTraversal folder = list.get(i);
				for (int j = 0; j < paths.size(); j++) {
					String currentFolder=this.getFolderName(paths.get(j));
					if (folder.path.equals(currentFolder)) {
						folder.files.add(paths.get(j));
					}
				}
			}
		}
		return list;
	}

	/**
	 * Raw AsyncTask: params must be String paths, and the result is a Bitmap or null.
	 */
	public class BitmapLoadTask extends AsyncTask {
		ImageView target;
		ImageLoadCallback callback;

		@Override
		protected Object doInBackground(Object[] params) {
			return this.decodeFiles((String[]) params);
		}

		BitmapLoadTask(ImageView target, ImageLoadCallback callback) {
			this.target = target;
			this.callback = callback;
		}

		/**
		 * Each path is decoded to about 200x200, but only the last bitmap is kept and returned. A
		 * missing file ends the loop and returns whatever was decoded before it, or null.
		 */
		protected Bitmap decodeFiles(String... filePaths) {
			Bitmap bitmap = null;
			if (filePaths != null) {
				try {
					for (int i = 0; i < filePaths.length; i++) {
						bitmap = loadScaledBitmap(Uri.fromFile(new File(
								filePaths[i])), 200, 200);
					}

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
			return bitmap;

		}

		protected void deliver(Bitmap result) {
			super.onPostExecute(result);
			// A null result, from no paths or a failed decode, never reaches the callback.
			if (result != null) {
				this.callback.onBitmapLoaded(target, result);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			this.deliver((Bitmap) result);
		}
	}
}
