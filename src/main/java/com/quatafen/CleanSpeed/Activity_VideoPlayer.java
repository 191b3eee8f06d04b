/*
 * Plays videos full screen, either a single one from the intent's data Uri or a list passed in a
 * "video_info" bundle together with a start index. Creating the surface drives setup:
 * setupMediaPlayer prepares a fresh MediaPlayer and, on its first run, builds the
 * VideoControllerView; onPrepared then orients the screen and starts playback. The controller
 * calls back into the player methods here, and onCompletion moves through the list with
 * loadNextVideo. Once the controller exists, screen-off, a ringing phone, onPause and onStop all
 * pause playback through it and show its controls.
 */
package com.quatafen.CleanSpeed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.picstudiolab.Utils.ExtractThumbUtility;
import com.picstudiolab.Utils.ScreenUtil;
import com.picstudiolab.Utils.VideoData;
import com.picstudiolab.Utils.utility;
import com.picstudiolab.VideoPlayer.ResizeSurfaceView;
import com.picstudiolab.VideoPlayer.VideoControllerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen player for one video or a list of videos; it owns a single MediaPlayer, which is
 * rebuilt for every video and released on back, exit, destroy, or surface loss before a
 * controller exists.
 */
public class Activity_VideoPlayer extends Activity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener, VideoControllerView.MediaPlayerControlListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener
{
	/**
	 * Content Uri of the current video; it is rebuilt from the list entry's path each time a new
	 * index is loaded.
	 */
	private Uri uri_videoUri;

	MediaPlayer mediaPlayer;
	ResizeSurfaceView resizeSurfaceview_videoSurface;
	VideoControllerView videocontrollerView;
	private View videoContainer;
	private View loading_View;

	private String str_videoPath;
	private String str_videoTitle;

	/**
	 * True once a video ends without repeat; onPrepared and start clear it, and the controller
	 * reads it through isComplete.
	 */
	private boolean b_Complete;
	/**
	 * Both dimensions stay 0 until onPrepared stores them, and the resize callbacks skip their
	 * work while either is 0.
	 */
	private int video_height;
	private int video_width;
	/**
	 * Scaling mode chosen through changeScreenSize; orientation changes reuse it when resizing.
	 */
	private String screen_size = "Fit Screen";

	/**
	 * Stays empty when the activity is opened with a plain data Uri, so next and previous do
	 * nothing: with size 0, 0+1<0 fails, and with index 0, 0-1>=0 fails.
	 */
	private List<VideoData> videos_List = new ArrayList<VideoData>();
	private int video_index;

	public NativeExpressAdView nativeExpressAdView;
	private InterstitialAd interstitial;
	private void loadAd()
	{
		nativeExpressAdView = findViewById(R.id.adViewN);

		// The native ad is requested only while a network is available, but the interstitial below
		// is requested either way.
		if (utility.isNetworkAvailable(Activity_VideoPlayer.this)) {
			nativeExpressAdView.loadAd(new AdRequest.Builder().build());
		}

		interstitial = new InterstitialAd(Activity_VideoPlayer.this);
		interstitial.setAdUnitId(getString(R.string.admob_inter));
		interstitial.loadAd(new AdRequest.Builder().build());
		// The interstitial is shown as soon as it finishes loading, which can happen over a
		// playing video.
		interstitial.setAdListener(new AdListener() {
			public void onAdLoaded() {
				super.onAdLoaded();
				interstitial.show();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_player);

		// The list path takes priority; the intent's data Uri is used only when no "video_info"
		// bundle is present.
		Bundle bundle = getIntent().getBundleExtra("video_info");
		if (bundle != null)
		{
			videos_List = (List<VideoData>) bundle.getSerializable("video_list");
			video_index = bundle.getInt("video_index");
			str_videoPath = videos_List.get(video_index).getData();
			str_videoTitle = videos_List.get(video_index).getTitle();

			if (str_videoPath == null || str_videoPath.isEmpty())
				finish();
			else
				uri_videoUri = ExtractThumbUtility.getVideoContentUri(this, new File(str_videoPath));

		} else
		{
			uri_videoUri = getIntent().getData();
		}

		resizeSurfaceview_videoSurface = findViewById(R.id.resizevideoSurface);
		videoContainer = findViewById(R.id.rl_video_container);
		loading_View = findViewById(R.id.progress_loading);
		// Registering the callback here means surfaceCreated, not onCreate, creates the player.
		resizeSurfaceview_videoSurface.getHolder().addCallback(this);
		videoContainer.setOnClickListener(new mainViewOnClick());
		screenOffReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.i("[BroadcastReceiver]", "MyReceiver");
				// This receiver and the call listener below only act once a controller exists,
				// since that is the only path by which they pause.
				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				{
					Log.i("[BroadcastReceiver]", "Screen OFF");
					Log.e("Phone Incomming", "Screen Off");
					if (videocontrollerView != null)
					{
						videocontrollerView.doPause();
						videocontrollerView.show();
					}
				}
			}
		};
		registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));

		phoneStateListener = new PhoneStateListener()
		{
			@Override
			public void onCallStateChanged(int state, String incomingNumber)
			{
				if (state == TelephonyManager.CALL_STATE_RINGING)
				{
					Log.e("Phone Incomming", "Yuup");
					if (videocontrollerView != null)
					{
						videocontrollerView.doPause();
						videocontrollerView.show();
					}
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		mgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (mgr != null)
		{
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}

		loadAd();
	}

	/**
	 * Set up in onCreate and released in onDestroy, which stops the call listener and unregisters
	 * the receiver.
	 */
	BroadcastReceiver screenOffReceiver;
	TelephonyManager mgr;
	PhoneStateListener phoneStateListener;

	@Override
	protected void onDestroy()
	{

		if (mgr != null)
		{
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		if (screenOffReceiver != null)
		{
			unregisterReceiver(screenOffReceiver);
		}
		resetPlayer();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		if (videocontrollerView == null)
			super.onBackPressed();
		else if (!videocontrollerView.isLocked())
		{
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			videocontrollerView = null;
			super.onBackPressed();
		}
	}

	@Override
	protected void onStop()
	{
		if (videocontrollerView != null)
		{
			videocontrollerView.doPause();
			videocontrollerView.show();
		}
		super.onStop();
	}

	@Override
	protected void onPause()
	{

		if (videocontrollerView != null)
		{
			videocontrollerView.doPause();
			videocontrollerView.show();
		}
		super.onPause();
	}

	@SuppressLint("InlinedApi")
	private void setupMediaPlayer()
	{
		// Releases any earlier player first, so switching videos never leaves two players alive.
		resetPlayer();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnVideoSizeChangedListener(this);

		// Both branches prepare the same way; only the second, run when no controller exists yet,
		// also builds the controller over the surface container.
		if (videocontrollerView != null)
		{
			loading_View.setVisibility(View.VISIBLE);
			try
			{
				mediaPlayer.setDataSource(this, uri_videoUri);
				// prepare() posts the prepared event, so onPrepared runs after these listeners are set.
				mediaPlayer.prepare();
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setDisplay(resizeSurfaceview_videoSurface.getHolder());
			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
			} catch (NullPointerException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (SecurityException e)
			{
				e.printStackTrace();
			}
		} else
		{
			loading_View.setVisibility(View.VISIBLE);
			try
			{
				mediaPlayer.setDataSource(this, uri_videoUri);
				mediaPlayer.prepare();
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setDisplay(resizeSurfaceview_videoSurface.getHolder());
				videocontrollerView = new VideoControllerView.Builder(this, this)
						.withVideoTitle(str_videoTitle)
						.withVideoSurfaceView(resizeSurfaceview_videoSurface)
						.canControlBrightness(true)
						.canControlVolume(true)
						.canSeekVideo(true)
						.build(findViewById(R.id.frame_videoSurfaceViewContainer));

			} catch (IllegalArgumentException e)
			{
				e.printStackTrace();
			} catch (IllegalStateException e)
			{
				e.printStackTrace();
			} catch (NullPointerException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			} catch (SecurityException e)
			{
				e.printStackTrace();
			}

		}

	}

	/**
	 * load the next video in your list only if exists
	 */
	public void loadNextVideo()
	{

		// The index moves only when a neighbour exists: with 3 videos at index 2, 2+1<3 fails and
		// nothing changes.
		if (video_index + 1 < videos_List.size())
		{
			video_index++;
			loadVideo();
		}
	}

	/**
	 * load the previous video in your list only if exists
	 */
	public void loadPreviousVideo()
	{
		if ((video_index - 1) >= 0)
		{
			video_index--;
			loadVideo();
		}
	}

	/**
	 * Loads the new Video
	 */
	private void loadVideo()
	{
		str_videoPath = videos_List.get(video_index).getData();
		str_videoTitle = videos_List.get(video_index).getTitle();
		uri_videoUri = ExtractThumbUtility.getVideoContentUri(this, new File(str_videoPath));
		// Assumes the controller already exists; it is only created in setupMediaPlayer.
		videocontrollerView.setVideoTitle(str_videoTitle);
		setupMediaPlayer();
	}

	/**
	 * Touch events are not handled by the activity itself
	 */

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}

	/**
	 * When video size is changed this screen will automatically resize to
	 * center it
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height)
	{
		// These are the sizes stored in onPrepared; the new size itself is read back from
		// mediaPlayer, and "Fit Screen" is always used here instead of screen_size.
		if (video_height > 0 && video_width > 0)
		{
			resizeSurfaceview_videoSurface.adjustSize(videoContainer.getWidth(), videoContainer.getHeight(), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), "Fit Screen");
			resizeSurfaceview_videoSurface.saveMinMaxVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{ // When device orientation has changed this will resize the screen too.

		super.onConfigurationChanged(newConfig);

		if (video_width > 0 && video_height > 0)
		{
			// The device size is the container, and the surface's current size stands in for the
			// video size.
			resizeSurfaceview_videoSurface.adjustSize(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), resizeSurfaceview_videoSurface.getWidth(), resizeSurfaceview_videoSurface.getHeight(), screen_size);

		}

	}

	/**
	 * Clears the media player
	 */
	private void resetPlayer()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * SurfaceView controller implementation
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	/**
	 * Start the mediaplayer when the surface has been created
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// A player that survived a surface loss is only re-attached to the new surface and not
		// prepared again.
		if (mediaPlayer == null)
		{

			setupMediaPlayer();

		} else
		{
			mediaPlayer.setDisplay(resizeSurfaceview_videoSurface.getHolder());
		}

	}

	/**
	 * Releases the player if no controller exists yet, otherwise pauses it
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Without a controller the player never got past setup, so it is released; otherwise it is
		// only paused so playback can resume when the surface returns.
		if (videocontrollerView == null)
		{
			resetPlayer();
		} else
		{
			if (mediaPlayer != null)
			{
				mediaPlayer.pause();
			}
		}
	}

	/**
	 * Stores the video size, orients the screen to match the video and starts
	 * playback
	 */
	@Override
	public void onPrepared(MediaPlayer mp)
	{

		loading_View.setVisibility(View.GONE);
		resizeSurfaceview_videoSurface.setVisibility(View.VISIBLE);
		this.b_Complete = false;

		this.video_height = mp.getVideoHeight();
		this.video_width = mp.getVideoWidth();

		// A strictly wider video asks for landscape, e.g. 1920x1080; a square video such as
		// 720x720 falls through to portrait.
		if (video_width > video_height)
		{
			setRequestedOrientation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
		{
			setRequestedOrientation(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

		mediaPlayer.start();
		// Brings the controller's play/pause state in line with the playback just started.
		videocontrollerView.togglePausePlay();
	}

	/**
	 * MediaController interface implementation methods
	 */

	@Override
	public int getBufferPercentage()
	{
		// Always reports 0, so the controller never shows buffering progress.
		return 0;
	}

	@Override
	public int getCurrentPosition()
	{

		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	@Override
	public int getDuration()
	{

		return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
	}

	@Override
	public boolean isPlaying()
	{

		return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
	}

	@Override
	public boolean isComplete()
	{
		return b_Complete;
	}

	@Override
	public void pause()
	{

		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
		}

	}

	@Override
	public void seekTo(int i)
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.seekTo(i);
		}
	}

	@Override
	public void start()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.start();
			this.b_Complete = false;
		}
	}

	@Override
	public boolean isLandscape()
	{
		// Only SENSOR_LANDSCAPE counts as landscape here.
		return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	}

	/**
	 * VideoController
	 * Metodi
	 **/
	@Override
	public void toggleRotateScreen()
	{
		if (isLandscape())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			if (nativeExpressAdView != null)
				nativeExpressAdView.setVisibility(View.GONE);
		} else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			// The native ad is shown again only when rotating to landscape while nothing is
			// playing, and rotating to portrait always hides it.
			if (nativeExpressAdView != null && !isPlaying())
				nativeExpressAdView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void changeScreenSize(String screenSize)
	{
		screen_size = screenSize;
		// Unlike the orientation handler, this resizes from the stored video dimensions.
		resizeSurfaceview_videoSurface.adjustSize(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), video_width, video_height, screen_size);
	}

	@Override
	public void zoomVideo(String value)
	{
		resizeSurfaceview_videoSurface.zoomVideo(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), screen_size, value);
		// Shows the resulting zoom as a percentage, for example "150%".
		videocontrollerView.showInfo(resizeSurfaceview_videoSurface.getZoomPercentage() + "%");
	}

	@Override
	public void exit()
	{
		// Releases the player before finishing, so the later resetPlayer call in onDestroy finds
		// it already null.
		resetPlayer();
		finish();
	}

	/**
	 * Repeats the video if the repeat option is enabled, otherwise continues
	 * with the next one
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if (videocontrollerView.getRepeat())
		{
			// With repeat on, a player that is not looping is started again from the beginning,
			// while a looping one is stopped.
			if (mp.isLooping())
			{
				mp.stop();
			} else
			{
				mp.start();
			}
		} else
		{
			this.b_Complete = true;
			// At the last video loadNextVideo does nothing, and the controls are shown in the
			// finished state.
			loadNextVideo();
			videocontrollerView.show();

		}
	}

	class mainViewOnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Taps before the controller is built are ignored.
			if (videocontrollerView != null) {

				videocontrollerView.toggleControllerView();

			}
		}
	}

}
