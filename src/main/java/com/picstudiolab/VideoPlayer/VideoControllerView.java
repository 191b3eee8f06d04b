/*
 * An overlay of playback controls placed over the video; it reads and drives playback only through
 * a MediaPlayerControlListener. The Builder collects the listener, title, surface and swipe
 * switches, then adds the view over its anchor and shows it at once. Button presses go to onClick,
 * which forwards each one to the listener and then calls show() again. Swipes on the surface seek,
 * set brightness or set volume, measured from values taken when the finger goes down. show()
 * starts a progress refresh every second and a hide after three seconds; showInfo's text clears
 * after one second.
 */
package com.picstudiolab.VideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.*;
import android.widget.*;

import com.quatafen.CleanSpeed.R;

import java.util.Locale;

/**
 * The player's on-screen controls, laid over the video, and the swipes on the video surface.
 */
public class VideoControllerView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * The order the screen-size button cycles through; screenSize starts at 0, so the first press
	 * picks "Crop".
	 */
	private static final String[] SCREEN_SIZES = {"Fit Screen", "Crop", "Stretch"};

	public interface MediaPlayerControlListener {
		void start();
		void pause();
		int getDuration();
		int getCurrentPosition();
		void seekTo(int position);
		boolean isPlaying();
		boolean isComplete();
		int getBufferPercentage();
		boolean isLandscape();
		void toggleRotateScreen();
		void changeScreenSize(String screenSize);
		void zoomVideo(String value);
		void exit();
		void loadNextVideo();
		void loadPreviousVideo();
	}

	/**
	 * All three swipe switches default to false, so each gesture stays off unless enabled; a
	 * surface view must be given, because the constructor attaches its touch listener to it.
	 */
	public static class Builder {
		private final Activity activity;
		private final MediaPlayerControlListener listener;
		private String title;
		private SurfaceView surfaceView;
		private boolean brightness, volume, seek;

		public Builder(Activity activity, MediaPlayerControlListener listener) {
			this.activity = activity;
			this.listener = listener;
		}

		public Builder withVideoTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder withVideoSurfaceView(SurfaceView surfaceView) {
			this.surfaceView = surfaceView;
			return this;
		}

		public Builder canControlBrightness(boolean brightness) {
			this.brightness = brightness;
			return this;
		}

		public Builder canControlVolume(boolean volume) {
			this.volume = volume;
			return this;
		}

		public Builder canSeekVideo(boolean seek) {
			this.seek = seek;
			return this;
		}

		public VideoControllerView build(ViewGroup anchor) {
			VideoControllerView controller = new VideoControllerView(this);
			// Filling the anchor lets the overlay cover the whole video area.
			anchor.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			controller.show();
			return controller;
		}
	}

	private final Activity activity;
	private final MediaPlayerControlListener listener;
	private final AudioManager audioManager;
	private View topBar, bottomBar;
	private Button lockButton, playPauseButton, repeatButton;
	private TextView infoView, positionView, durationView;
	private SeekBar seekBar;
	/**
	 * Both flags flip on their buttons; locked also blocks swipes and shrinks show() to the lock
	 * button.
	 */
	private boolean locked, repeat;
	private int screenSize;
	/**
	 * Snapshots taken in onDown, so each scroll is measured from the swipe's start rather than
	 * adding up steps.
	 */
	private float swipeStartBrightness;
	private int swipeStartVolume, swipeStartPosition;

	/**
	 * Kept as fields so removeCallbacks can cancel the exact instance that was posted.
	 */
	private final Runnable hider = this::hide;
	private final Runnable infoHider = () -> infoView.setVisibility(GONE);
	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			setProgress();
			// Reposts itself every second until show() or hide() removes it.
			postDelayed(this, 1000);
		}
	};

	private VideoControllerView(final Builder builder) {
		super(builder.activity);
		activity = builder.activity;
		listener = builder.listener;
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The layout must be inflated into this view before any findViewById below.
		LayoutInflater.from(activity).inflate(R.layout.video_controller, this);
		topBar = findViewById(R.id.controller_top);
		bottomBar = findViewById(R.id.controller_bottom);
		lockButton = findViewById(R.id.button_lock);
		playPauseButton = findViewById(R.id.button_play_pause);
		repeatButton = findViewById(R.id.button_repeat);
		infoView = findViewById(R.id.textview_info);
		positionView = findViewById(R.id.textview_position);
		durationView = findViewById(R.id.textview_duration);
		seekBar = findViewById(R.id.seekbar_progress);
		seekBar.setOnSeekBarChangeListener(this);
		setVideoTitle(builder.title);
		for (int id : new int[]{R.id.button_exit, R.id.button_lock, R.id.button_previous, R.id.button_play_pause, R.id.button_next,
				R.id.button_repeat, R.id.button_rotate, R.id.button_screen_size, R.id.button_zoom_in, R.id.button_zoom_out})
			findViewById(id).setOnClickListener(this);

		final GestureDetector gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				float brightness = activity.getWindow().getAttributes().screenBrightness;
				// A negative screenBrightness means the window follows the system setting, so 0.5
				// is used as the starting point.
				swipeStartBrightness = brightness < 0 ? 0.5f : brightness;
				swipeStartVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				swipeStartPosition = listener.getCurrentPosition();
				// Returning true lets the detector go on to report taps and scrolls for this
				// touch.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				toggleControllerView();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent start, MotionEvent now, float distanceX, float distanceY) {
				View surface = builder.surfaceView;
				// dx is a fraction of the width, positive to the right; dy is a fraction of the
				// height, positive upward because screen y grows downward, e.g. 200 px up on a 800
				// px surface gives 0.25.
				float dx = (now.getX() - start.getX()) / surface.getWidth();
				float dy = (start.getY() - now.getY()) / surface.getHeight();
				if (locked) {
					return false;
				} else if (Math.abs(dx) > Math.abs(dy)) {
					if (builder.seek)
						seekBy(dx);
				} else if (start.getX() < surface.getWidth() / 2f) {
					if (builder.brightness)
						setBrightness(swipeStartBrightness + dy);
				} else if (builder.volume) {
					setVolume(dy);
				}
				return true;
			}
		});
		builder.surfaceView.setOnTouchListener((v, event) -> gestures.onTouchEvent(event));
	}

	private void seekBy(float widths) {
		int duration = listener.getDuration();
		// A full-width swipe spans the whole duration: with 10000 ms, a start of 2000 and dx 0.5
		// it seeks to 7000, clamped to 0..duration.
		int position = Math.max(0, Math.min(duration, swipeStartPosition + Math.round(widths * duration)));
		listener.seekTo(position);
		showInfo(time(position));
	}

	private void setBrightness(float brightness) {
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		// Clamped to 0.01..1, so the screen never goes fully dark; shown as a whole percent.
		attributes.screenBrightness = Math.max(0.01f, Math.min(1f, brightness));
		activity.getWindow().setAttributes(attributes);
		showInfo(getContext().getString(R.string.brightness, Math.round(attributes.screenBrightness * 100)));
	}

	private void setVolume(float heights) {
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A full-height swipe spans the whole range: max 15, start 5, dy 0.25 gives round(3.75)=4,
		// so 9. Flag 0 shows no system volume panel.
		int volume = Math.max(0, Math.min(max, swipeStartVolume + Math.round(heights * max)));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		showInfo(getContext().getString(R.string.volume, volume));
	}

	/**
	 * Shows the controls (only the unlock button while locked) and hides them a few seconds later.
	 */
	public void show() {
		// The lock button stays visible while locked, so the controls can still be unlocked.
		lockButton.setVisibility(VISIBLE);
		topBar.setVisibility(locked ? GONE : VISIBLE);
		bottomBar.setVisibility(locked ? GONE : VISIBLE);
		togglePausePlay();
		// Removing before posting keeps repeated calls from stacking refreshers or timers; each
		// call restarts the three-second hide.
		removeCallbacks(progressUpdater);
		post(progressUpdater);
		removeCallbacks(hider);
		postDelayed(hider, 3000);
	}

	private void hide() {
		lockButton.setVisibility(GONE);
		topBar.setVisibility(GONE);
		bottomBar.setVisibility(GONE);
		removeCallbacks(progressUpdater);
		removeCallbacks(hider);
	}

	public void toggleControllerView() {
		// The lock button's visibility marks whether the overlay is shown, since show() makes it
		// visible whether or not locked.
		if (lockButton.getVisibility() == VISIBLE)
			hide();
		else
			show();
	}

	public void doPause() {
		listener.pause();
		togglePausePlay();
	}

	/**
	 * Sets the play/pause button to what a press will do.
	 */
	public void togglePausePlay() {
		playPauseButton.setText(listener.isPlaying() ? R.string.pause : R.string.play);
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean getRepeat() {
		return repeat;
	}

	public void setVideoTitle(String title) {
		((TextView) findViewById(R.id.textview_title)).setText(title);
	}

	/**
	 * Each call restarts the one-second timer, so rapid updates stay visible.
	 */
	public void showInfo(String info) {
		infoView.setText(info);
		infoView.setVisibility(VISIBLE);
		removeCallbacks(infoHider);
		postDelayed(infoHider, 1000);
	}

	private void setProgress() {
		int duration = listener.getDuration();
		int position = listener.getCurrentPosition();
		if (duration > 0)
			seekBar.setProgress((int) (1000L * position / duration));
		// Buffer percent times 10 puts it on the same per-mille scale.
		seekBar.setSecondaryProgress(listener.getBufferPercentage() * 10);
		positionView.setText(time(position));
		durationView.setText(time(duration));
	}

	private static String time(int millis) {
		int seconds = millis / 1000;
		// Minutes are not capped at 59: 3725000 ms becomes "62:05".
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_exit) {
			listener.exit();
		} else if (id == R.id.button_lock) {
			locked = !locked;
			// The bars' visibility changes only through the show() call at the end of onClick.
			lockButton.setText(locked ? R.string.unlock : R.string.lock);
		} else if (id == R.id.button_previous) {
			listener.loadPreviousVideo();
		} else if (id == R.id.button_play_pause) {
			if (listener.isPlaying())
				listener.pause();
			else
				listener.start();
		} else if (id == R.id.button_next) {
			listener.loadNextVideo();
		} else if (id == R.id.button_repeat) {
			repeat = !repeat;
			repeatButton.setText(repeat ? R.string.repeat_on : R.string.repeat_off);
		} else if (id == R.id.button_rotate) {
			listener.toggleRotateScreen();
		} else if (id == R.id.button_screen_size) {
			// Wraps 0, 1, 2, 0.
			screenSize = (screenSize + 1) % SCREEN_SIZES.length;
			listener.changeScreenSize(SCREEN_SIZES[screenSize]);
			showInfo(SCREEN_SIZES[screenSize]);
		} else if (id == R.id.button_zoom_in) {
			listener.zoomVideo("in");
		} else if (id == R.id.button_zoom_out) {
			listener.zoomVideo("out");
		}
		// Restarts the hide timer and refreshes the play/pause label after any press.
		show();
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Only user drags seek; progress set by setProgress arrives with fromUser false, so there
		// is no loop. Progress 250 of 10000 ms seeks to 2500.
		if (fromUser) {
			int position = (int) ((long) listener.getDuration() * progress / 1000);
			listener.seekTo(position);
			positionView.setText(time(position));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		// Pauses auto-hide and refreshing while dragging, so the updater does not move the thumb;
		// onStopTrackingTouch restarts both through show().
		removeCallbacks(hider);
		removeCallbacks(progressUpdater);
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		show();
	}
}
