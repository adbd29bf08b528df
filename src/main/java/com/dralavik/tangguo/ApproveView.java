/*
 * A View that records the default display's pixel width and height in each constructor and
 * otherwise draws only what the base View draws.
 */
package com.dralavik.tangguo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ApproveView extends View {
	private int screenWidth ;
	private int screenHeight ;

	public ApproveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScreenSize(context);
	}

	public ApproveView(Context context) {
		super(context);
		initScreenSize(context);
	}

	public ApproveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScreenSize(context);

	}

	/**
	 * Reads full display metrics once at construction, so the fields keep those values after
	 * rotation or resizing and are not this view's measured size.
	 */
	private void initScreenSize(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		final DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
