/*
 * Formats a double with exactly two decimals and at least one integer digit; for example, 0.5
 * gives "0.50".
 */
package com.privirel.gallery;

import java.text.DecimalFormat;

public class NumberFormatter {
	public static String formatTwoDecimals(double value) {
		DecimalFormat df = new DecimalFormat("##0.00");
		return df.format(value);
	}
}
