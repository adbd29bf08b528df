/*
 * Shows a grid of image paths, loading each thumbnail through PhotoLoader into a per-position
 * bitmap cache and keeping one inflated view per position in views. A click on a cell is forwarded
 * to the ItemToggleListener with the cell's position and its toggle mark image, which leaves the
 * selection logic to the caller.
 */
package com.privirel.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privirel.gallery.PhotoLoader;
import com.privirel.lucky.R;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    /**
     * Receives the clicked view, its grid position and the mark ImageView the caller may show or
     * hide.
     */
    public interface ItemToggleListener {  
        public void onItemToggled(View target, int pos, ImageView toggleMark);  
    } 
    
	
	PhotoLoader photoLoader;
	List<String> paths;
	Context context;
	ItemToggleListener listener;
	/**
	 * Indexed by position and sized from paths at construction; a null slot means the thumbnail
	 * still has to be loaded.
	 */
	public Bitmap[] bitmaps;
	List<View> views;
	class ViewHolder {  
	        ImageView photo;  
	        ImageView toggleMark;
	}
	
	/**
	 * Remembers the position at load time, so the finished bitmap lands in that slot of bitmaps.
	 */
	public class ImageLoadTarget implements ImageLoadCallback {
		int position;
		public ImageLoadTarget(int position) {
			this.position = position;
		}
		@Override
		public void onBitmapLoaded(ImageView iv, Bitmap bitmap) {
			ImageGridAdapter.this.bitmaps[position] = bitmap;
			iv.setImageBitmap(bitmap);
		}
		
	}
	
	public ImageGridAdapter(Context context, List<String> paths, ItemToggleListener listener) {
		this.context = context;
		this.paths = paths;
		this.listener = listener;
		bitmaps = new Bitmap[paths.size()];
		photoLoader = new PhotoLoader(context);
		views = new ArrayList<View>();
	}
	
	@Override
	public int getCount() {
		return this.paths.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.paths.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	class ItemClickListener implements View.OnClickListener{
		int position;
		ImageView imageView;
		public ItemClickListener(int position, ImageView imageView) {
			this.position = position;
			this.imageView = imageView;
		}
		@Override
		public void onClick(View v) {
			// With no listener or no paths, a click does nothing.
			if (paths != null && listener != null) {
				listener.onItemToggled(v, position, imageView);
			}
		}
		
	}
	

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh = null;
		// A position without a view yet inflates one and keeps it at its own index; a visited one
		// reuses views.get(position), in whatever order the grid asks.
		if (position >= views.size() || views.get(position) == null) {// 第一次初始化视图
            view = LayoutInflater.from(this.context).inflate(R.layout.imgsitem, null);            
            vh = new ViewHolder();
            vh.photo = (ImageView) view.findViewById(R.id.imageView1);
            vh.toggleMark = (ImageView) view.findViewById(R.id.imageView2);            
            view.setTag(vh);
            // Pads with nulls so set can place the view at its own index; for example, a first
            // call for position 3 on an empty list adds four slots and fills the last.
            while (views.size() <= position) {
            	views.add(null);
            }
            views.set(position, view);
        } else {// 重复使用视图
            vh = (ViewHolder) views.get(position).getTag();
            view = views.get(position);
        }
        
        if (this.bitmaps[position] == null) {// 图片
        	photoLoader.loadInto(vh.photo, new ImageLoadTarget(position), this.paths.get(position));
        } else {
        	vh.photo.setImageBitmap(this.bitmaps[position]);
        }
        
        // Each bind sets a new listener carrying the current position and mark, replacing the old
        // one.
        view.setOnClickListener(new ItemClickListener(position, vh.toggleMark));
        return view;
	}
}
