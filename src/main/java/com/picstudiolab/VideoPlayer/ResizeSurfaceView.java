package com.picstudiolab.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * A SurfaceView that sizes itself for a screen-size mode ("Fit Screen", "Crop" or "Stretch") and
 * zooms in steps between bounds taken from the video's size.
 */
public class ResizeSurfaceView extends SurfaceView {
	private static final float ZOOM_STEP = 1.1f;

	private int modeWidth;
	private int minWidth, minHeight, maxWidth, maxHeight;

	public ResizeSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void adjustSize(int areaWidth, int areaHeight, int videoWidth, int videoHeight, String screenSize) {
		if ("Stretch".equals(screenSize)) {
			setSize(areaWidth, areaHeight);
		} else {
			// Crop takes the larger scale, so the video covers the area and overflows one side.
			// Fit takes the smaller, so all of it shows. Area 320x470 with video 1280x720 gives
			// scales 0.25 and 0.653; Crop then makes 836x470.
			float widthScale = (float) areaWidth / videoWidth;
			float heightScale = (float) areaHeight / videoHeight;
			float scale = "Crop".equals(screenSize) ? Math.max(widthScale, heightScale) : Math.min(widthScale, heightScale);
			setSize(Math.round(videoWidth * scale), Math.round(videoHeight * scale));
		}
		// The width that counts as 100% zoom until the mode changes.
		modeWidth = getLayoutParams().width;
	}

	/**
	 * Zooming may reach from a quarter of the video's size to eight times it.
	 */
	public void saveMinMaxVideoSize(int videoWidth, int videoHeight) {
		// For 1280x720 this allows widths 320 to 10240 and heights 180 to 5760.
		minWidth = videoWidth / 4;
		minHeight = videoHeight / 4;
		maxWidth = videoWidth * 8;
		maxHeight = videoHeight * 8;
	}

	/**
	 * One step larger for "in", smaller otherwise; a step that would pass a bound is not taken. Before
	 * the view is sized for the video, it is sized first from the given area and video.
	 */
	public void zoomVideo(int areaWidth, int areaHeight, int videoWidth, int videoHeight, String screenSize, String value) {
		// A zero maxWidth means the bounds are not saved yet. The first zoom sizes the view and
		// saves them.
		if (maxWidth == 0) {
			adjustSize(areaWidth, areaHeight, videoWidth, videoHeight, screenSize);
			saveMinMaxVideoSize(videoWidth, videoHeight);
		}
		float step = "in".equals(value) ? ZOOM_STEP : 1 / ZOOM_STEP;
		ViewGroup.LayoutParams params = getLayoutParams();
		int width = Math.round(params.width * step);
		int height = Math.round(params.height * step);
		// A step past any bound is dropped whole, not clamped, so zoom can stop short of a bound.
		if (width >= minWidth && height >= minHeight && width <= maxWidth && height <= maxHeight)
			setSize(width, height);
	}

	public int getZoomPercentage() {
		return Math.round(100f * getLayoutParams().width / modeWidth);
	}

	private void setSize(int width, int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = width;
		params.height = height;
		setLayoutParams(params);
	}
}
