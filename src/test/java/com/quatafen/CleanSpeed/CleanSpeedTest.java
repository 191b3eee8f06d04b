/*
 * Robolectric tests that add video rows to MediaStore, start the folder list and player
 * activities, and drive them through clicks, swipes, broadcasts, lifecycle calls and main-looper
 * time. play() builds the player, fires surfaceCreated by hand and sets the video size on the
 * media player's shadow. The controller and player fields are set by each play() call and read by
 * the helpers that follow.
 */
package com.quatafen.CleanSpeed;

import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.graphics.drawable.*;
import android.media.AudioManager;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore.Video.Media;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import com.picstudiolab.Utils.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class CleanSpeedTest {
	/**
	 * Replaced on every play() call, so a second playFolder in one test switches to the new
	 * player.
	 */
	ActivityController<Activity_VideoPlayer> controller;
	Activity_VideoPlayer player;

	static Uri addVideo(String folder, String name) {
		ContentValues values = new ContentValues();
		values.put(Media.DISPLAY_NAME, name + ".mp4");
		values.put(Media.MIME_TYPE, "video/mp4");
		// The relative path decides which folder the row is grouped under.
		values.put(Media.RELATIVE_PATH, folder);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
	}

	@Test
	public void listsVideoFoldersAndPlaysTheTappedOne() {
		// Three rows in two folders; path order puts Camera first.
		addVideo("Movies/Trips/", "a");
		addVideo("DCIM/Camera/", "c");
		addVideo("Movies/Trips/", "b");
		Activity_AllFolders activity = Robolectric.setupActivity(Activity_AllFolders.class);
		RecyclerView list = activity.findViewById(R.id.recyclerview_folders);
		assertEquals(2, list.getChildCount());
		String rows = "";
		// Names are collected for both rows first, then totals, which fixes the expected string's
		// order.
		for (int id : new int[]{R.id.textview_folder_name, R.id.textview_totalvideos})
			for (int row = 0; row < 2; row++)
				rows += ((TextView) list.getChildAt(row).findViewById(id)).getText() + ";";
		assertEquals("Camera;Trips;Total 1;Total 2;", rows);

		// Row 1 is Trips, whose two videos arrive in path order, "a" before "b".
		list.getChildAt(1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Activity_VideoPlayer.class.getName(), started.getComponent().getClassName());
		Bundle info = started.getBundleExtra("video_info");
		List<VideoData> videos = (List<VideoData>) info.getSerializable("video_list");
		assertEquals(2, videos.size());
		assertEquals("a", videos.get(0).getTitle());
		assertEquals(0, info.getInt("video_index"));
	}

	@Test
	public void adapterSelectsHighlightsClearsAndRemoves() {
		// A mutable list, because removeItem edits it.
		List<FolderData> folders = new ArrayList<>(List.of(new FolderData("a"), new FolderData("b"), new FolderData("c")));
		Context context = RuntimeEnvironment.getApplication();
		Adapter_AllFolders adapter = new Adapter_AllFolders(context, folders);
		Adapter_AllFolders.FolderViewHolder row = adapter.createViewHolder(new FrameLayout(context), 0);
		// Toggling 1 twice cancels out, leaving 0 and 2, returned in ascending order.
		for (int position : new int[]{2, 0, 1, 1})
			adapter.toggleSelection(position);
		assertEquals(2, adapter.getSelectedItemCount());
		assertEquals(List.of(0, 2), adapter.getSelectedItems());
		adapter.bindViewHolder(row, 0);
		assertTrue(row.itemView.getBackground() instanceof BitmapDrawable);
		adapter.bindViewHolder(row, 1);
		assertTrue(row.itemView.getBackground() instanceof ColorDrawable);

		adapter.clearSelections();
		assertEquals(0, adapter.getSelectedItemCount());
		adapter.removeItem(1);
		// "c" moving to index 1 shows the adapter removes from the very list it was given.
		assertEquals("c", folders.get(1).getName());
	}

	static Uri addPlayableVideo(String name) {
		Uri uri = addVideo("Movies/Clips/", name);
		// A 10-second duration with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(10000, 0));
		return uri;
	}

	void play(Intent intent, int videoWidth) {
		controller = Robolectric.buildActivity(Activity_VideoPlayer.class, intent).setup();
		player = controller.get();
		var holder = shadowOf(player.resizeSurfaceview_videoSurface).getFakeSurfaceHolder();
		// The fake holder's callbacks get surfaceCreated here, so the player can attach its
		// display.
		holder.getCallbacks().forEach(callback -> callback.surfaceCreated(holder));
		ShadowMediaPlayer media = shadowOf(player.mediaPlayer);
		// 1280x720 makes a wide video and 480x720 a tall one, which decides the orientation
		// checked below.
		ReflectionHelpers.setField(media, "videoWidth", videoWidth);
		ReflectionHelpers.setField(media, "videoHeight", 720);
		// With no seek delay, seeks finish on the next looper idle.
		media.setSeekDelay(0);
		idle(0);
	}

	void playFolder(String... names) {
		for (String name : names)
			addPlayableVideo(name);
		Activity_AllFolders folders = Robolectric.setupActivity(Activity_AllFolders.class);
		((ViewGroup) folders.findViewById(R.id.recyclerview_folders)).getChildAt(0).performClick();
		play(shadowOf(folders).getNextStartedActivity(), 1280);
	}

	/**
	 * Advancing the clock runs posted work such as the one-second progress refresh and the
	 * three-second hide.
	 */
	static void idle(int seconds) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds)); }

	void click(int id) { player.findViewById(id).performClick(); }

	String text(int id) { return ((TextView) player.findViewById(id)).getText().toString(); }

	boolean controlsShown() { return player.findViewById(R.id.controller_bottom).isShown(); }

	@Test
	public void playsFolderFromFirstVideoInLandscape() {
		playFolder("a", "b");
		assertTrue(player.isPlaying());
		assertEquals("a", text(R.id.textview_title));
		assertEquals(View.GONE, player.findViewById(R.id.progress_loading).getVisibility());
		assertEquals(SCREEN_ORIENTATION_SENSOR_LANDSCAPE, player.getRequestedOrientation());
	}

	@Test
	public void playsViewIntentInPortrait() {
		play(new Intent(Intent.ACTION_VIEW, addPlayableVideo("a")), 480);
		assertTrue(player.isPlaying());
		assertEquals(SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
	}

	@Test
	public void emptyPathClosesPlayer() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("video_list", new ArrayList<>(List.of(new VideoData("", "a"))));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_VideoPlayer.class).putExtra("video_info", bundle);
		assertTrue(Robolectric.buildActivity(Activity_VideoPlayer.class, intent).setup().get().isFinishing());
	}

	@Test
	public void controllerTogglesPlaysAndSeeks() {
		playFolder("a");
		// The controls are shown at start, so the first click hides them and the second brings
		// them back.
		click(R.id.rl_video_container);
		assertFalse(controlsShown());
		click(R.id.rl_video_container);
		click(R.id.button_play_pause);
		assertFalse(player.isPlaying());
		assertEquals("Play", text(R.id.button_play_pause));
		player.seekTo(5000);
		idle(2);
		// Within idle(2) the progress refresh runs: 5000 of 10000 ms is 500 on the per-mille
		// scale.
		assertEquals(500, ((SeekBar) player.findViewById(R.id.seekbar_progress)).getProgress());
		assertEquals("0:05", text(R.id.textview_position));
		assertEquals("0:10", text(R.id.textview_duration));
	}

	@Test
	public void previousAndNextStopAtEnds() {
		playFolder("a", "b");
		// Previous on the first video and the second Next on the last both leave the title
		// unchanged.
		click(R.id.button_previous);
		assertEquals("a", text(R.id.textview_title));
		click(R.id.button_next);
		click(R.id.button_next);
		idle(0);
		assertEquals("b", text(R.id.textview_title));
		click(R.id.button_previous);
		assertEquals("a", text(R.id.textview_title));
	}

	@Test
	public void endOfVideoRepeatsOrLoadsNextUntilTheLast() {
		playFolder("a", "b");
		click(R.id.button_repeat);
		// Idling 11 s passes the 10 s duration; with repeat on, "a" plays again.
		idle(11);
		assertEquals("a", text(R.id.textview_title));
		assertTrue(player.isPlaying());
		click(R.id.button_repeat);
		idle(11);
		assertEquals("b", text(R.id.textview_title));
		// After the last video ends there is no next one, so playback stops.
		idle(11);
		assertFalse(player.isPlaying());
	}

	@Test
	public void lockSwallowsBackAndBackOrExitCloses() {
		playFolder("a");
		click(R.id.button_lock);
		// Locking hides the bars, and the back press while locked is ignored.
		assertFalse(controlsShown());
		player.onBackPressed();
		assertFalse(player.isFinishing());
		click(R.id.button_lock);
		player.onBackPressed();
		assertTrue(player.isFinishing());
		// Closing releases the player and clears the field.
		assertNull(player.mediaPlayer);

		playFolder("b");
		click(R.id.button_exit);
		assertTrue(player.isFinishing());
		assertNull(player.mediaPlayer);
	}

	@Test
	public void screenOffRingingAndPausePausePlayback() {
		playFolder("a");
		player.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle(0);
		assertFalse(player.isPlaying());
		player.start();
		// A ringing call, set through the telephony shadow, pauses playback.
		shadowOf(player.mgr).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
		assertFalse(player.isPlaying());
		player.start();
		// Hiding the controls first shows that pausing the activity brings them back.
		click(R.id.rl_video_container);
		controller.pause();
		assertFalse(player.isPlaying());
		assertTrue(controlsShown());
	}

	@Test
	public void rotatesCropsWideVideoAndZoomsToBound() {
		playFolder("a");
		click(R.id.button_rotate);
		assertEquals(SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
		click(R.id.button_screen_size);
		assertEquals("Crop", text(R.id.textview_info));
		// Crop scales by the larger of the width and height ratios.
		assertEquals(836, player.resizeSurfaceview_videoSurface.getLayoutParams().width);
		click(R.id.button_zoom_in);
		assertEquals("110%", text(R.id.textview_info));
		for (int i = 0; i < 20; i++)
			click(R.id.button_zoom_out);
		// After zooming in to 920 px, each zoom-out divides by 1.1 and rounds: 836, 760 … 355,
		// 323; the next, 294, is below the quarter-width bound 320, so 323/836 rounds to 39%.
		assertEquals("39%", text(R.id.textview_info));
	}

	void swipe(int fromX, int fromY, int toX, int toY) {
		View surface = player.resizeSurfaceview_videoSurface;
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		// The detector measures the scroll from the down event it saw first.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, toX, toY, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	@Test
	public void swipesSetBrightnessVolumeAndPosition() {
		playFolder("a");
		AudioManager audio = player.getSystemService(AudioManager.class);
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// An upward swipe on the left half raises brightness above the 0.5 start and leaves volume
		// alone.
		swipe(10, 400, 10, 200);
		assertTrue(player.getWindow().getAttributes().screenBrightness > 0.5f);
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The same swipe at x 300 lands on the right half and raises volume.
		swipe(300, 400, 300, 200);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
		swipe(10, 100, 170, 100);
		idle(0);
		// A seek to 5000 ms, half of 10000, holds when 160 px is half the surface width.
		assertEquals(5000, player.getCurrentPosition(), 100);
	}
}
