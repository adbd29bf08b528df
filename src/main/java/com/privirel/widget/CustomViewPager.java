/*
 * A ViewPager whose swiping can be switched off: when canScroll is false, both interception and
 * touch handling return false without reaching ViewPager.
 */
package com.privirel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 用于控制viewpager是否能够滚动
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Toggled by setCanScroll; it gates touch input only, not page changes made in code.
	 */
	private boolean canScroll = true;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (canScroll) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (canScroll) {
			return super.onTouchEvent(ev);
		} else {
			return false;
		}
	}

	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}
}
