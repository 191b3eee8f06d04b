package com.picstudiolab.Utils;

import android.content.Context;

/**
 * The display's size; the one unit the player asks for is "pixel".
 */
public class ScreenUtil {
	/**
	 * The unit is not read; both methods return raw display pixels.
	 */
	public static int getDeviceWidth(Context context, String unit) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceHeight(Context context, String unit) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
