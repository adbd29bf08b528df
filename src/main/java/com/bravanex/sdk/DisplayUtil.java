/*
 * Converts layout sizes to screen pixels, scales bitmaps while keeping the aspect ratio when one
 * side is missing, and picks a check-box indicator drawable from the platform. dpToPx uses the
 * smallest screen side from PluginManager when it is known and otherwise uses display density. On
 * older platforms getIndicatorDrawable looks up a system resource by names that decodeString
 * builds from encodedTable.
 */
package com.bravanex.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class DisplayUtil {
	/** Scales a size from a 720-pixel-wide layout to this screen. */
	public static int dpToPx(Context context, int dp) {
		// When a smallest side is known the size is proportional: minScreenSide 1080 and dp 40
		// give 1080*40/720f = 60.
		int minScreenSide = PluginManager.getMinScreenSide();
		if (minScreenSide > 0) {
			return Math.round(minScreenSide*dp/720f);
		} else {
	        // Otherwise the value is halved, scaled by density and rounded: dp 40 at density 3.0
	        // gives 20*3+0.5 = 60.5, truncated to 60.
	        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	        return (int) ((dp/2f) * displayMetrics.density + 0.5f);
		}
    }
    
    /**
     * A non-positive side is derived from the other to keep the aspect ratio, and the result is
     * null when both are non-positive. For example, a 200x100 bitmap with newWidth 0 and newHeight
     * 50 gets width 50/100*200 = 100.
     */
    public static Bitmap scaleBitmap(Bitmap bm, double newWidth, double newHeight) {
		if (newWidth>0 || newHeight>0) {
			if (newWidth<=0) newWidth = newHeight/bm.getHeight()*bm.getWidth();
			if (newHeight<=0) newHeight = newWidth/bm.getWidth()*bm.getHeight(); 
			// The int casts truncate fractional sizes, and filtering is enabled.
			bm = Bitmap.createScaledBitmap(bm, (int)newWidth, (int)newHeight, true);
		} else {
			bm = null;
		}
		return bm;
	}
    
	public static Drawable getIndicatorDrawable(Context context) {
		int resId;
		// API level 11 and above resolves the theme attribute, and lower levels look the resource
		// up by name; Build.VERSION.SDK is parsed as an integer.
		if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
			TypedValue typedValue = new TypedValue();
			// Passing true follows attribute references, so resourceId holds the final resource
			// rather than another attribute.
			context.getApplicationContext().getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, typedValue, true);
			resId = typedValue.resourceId;
		} else {
			Resources system = Resources.getSystem();
			resId = system.getIdentifier(decodeString(encodedTable[16]-1, -encodedTable[10], -encodedTable[16]), decodeString(encodedTable[16], encodedTable[16]-1, -encodedTable[18]), decodeString(-encodedTable[10], -encodedTable[9], encodedTable[12]));
		}
		return context.getResources().getDrawable(resId);
	}
	private static final byte[] encodedTable = {11, 95, -57, -15, 18, -6, -15, 4, 5, -3, -2, 8, 14, -17, 22, -22, 1, 10, -7, 13, -10, 14, -3, -6, -5};
	// Decodes a string from the table as running sums of its entries.
	private static String decodeString(int offset, int shift, int order) {
		byte[] data = encodedTable;
		// Output length is 9 minus offset and the first byte is 100-shift; each later byte adds
		// data[pos], with pos incremented first, so reading starts at index order+5.
		int pos = order+4;
		int size = 9-offset;
		int value = 100-shift;
		byte[] result = new byte[size];
		int last = size-1;
		int j = 0;
		if (data == null) {
			value = last+pos;
		}
		while (true) {
			result[j] = (byte) value;
			int next = j+1;
			pos++;
			if (j == last) {
				// The String(byte[], int) constructor uses the second argument as the high byte of
				// every char, so each byte becomes one char.
				return new String(result, 0);
			}
			value += data[pos];
			j = next;
		}
	}
}
