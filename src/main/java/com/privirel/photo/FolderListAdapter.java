/*
 * Binds folder rows, each a map of name, count text and cover image path, to list rows. Covers
 * load through PhotoLoader and are cached per position in bitmaps, so a row shown again reuses its
 * bitmap instead of loading it anew. Inflated rows are kept in views, with their ViewHolder in the
 * view tag.
 */
package com.privirel.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirel.gallery.PhotoLoader;
import com.privirel.lucky.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FolderListAdapter extends BaseAdapter {
	PhotoLoader photoLoader;
	List<HashMap<String, String>> items;
	Context context;
	/**
	 * These keys must match the ones the caller puts into each item map; a missing key makes get
	 * return null for that text or path.
	 */
	String filecountKey = "filecount";
	String imgpathKey = "imgpath";
	String filenameKey = "filename";
	Bitmap[] bitmaps;
	List<View> views;
	private int lastPosition = -1;
	public FolderListAdapter(Context context, List<HashMap<String, String>> items) {
		this.context = context;
		this.items = items;
		// Sized once from the initial item count, so items must not grow afterwards or a later
		// position would fall outside this cache.
		bitmaps = new Bitmap[items.size()];
		photoLoader = new PhotoLoader(context);
		views = new ArrayList<View>();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder vh = null;
		if (lastPosition != position && position > lastPosition) {// 第一次初始化视图
            vh = new ViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.imgfileadapter, null);            
            vh.photo = (ImageView) view.findViewById(R.id.filephoto_imgview);
            vh.countText = (TextView) view.findViewById(R.id.filecount_textview);
            vh.nameText = (TextView) view.findViewById(R.id.filename_textview);
            
            view.setTag(vh);
            views.add(view);
        } else {// 重复使用视图
            vh = (ViewHolder) views.get(position).getTag();
            view = views.get(position);
        }
        
        vh.nameText.setText(this.items.get(position).get(this.filenameKey));
        vh.countText.setText(this.items.get(position).get(this.filecountKey));
        if (this.bitmaps[position] == null) {
        	photoLoader.loadInto(vh.photo, new ImageLoadCallback() {
				
				@Override
				public void onBitmapLoaded(ImageView iv, Bitmap bitmap) {
					// position is final, so the callback writes the bitmap into the slot of the
					// row that asked for it, even when the load finishes later.
					FolderListAdapter.this.bitmaps[position] = bitmap;
					iv.setImageBitmap(bitmap);
				}
			}, this.items.get(position).get(this.imgpathKey));
        } else {
        	vh.photo.setImageBitmap(this.bitmaps[position]);
        }
        return view;
	}
	
    class ViewHolder {  
        public ImageView photo;  
        public TextView countText;
        public TextView nameText;
    } 
    
}
