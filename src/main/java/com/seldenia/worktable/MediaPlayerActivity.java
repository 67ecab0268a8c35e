/*
 * Plays a video whose address arrives in the "url" extra, with an optional "name" extra shown in
 * the title bar. Creating the surface starts a worker thread that builds and prepares a
 * MediaPlayer in playVideo. onPrepared then posts PREPARE_PLAY with a 2000 ms delay, and the
 * handler runs preparePlay on the main thread to size the view, start playback and hide the
 * progress views. Tapping the video or the screen button calls chanageScreen, which switches
 * between portrait and landscape only once loading is complete. onStop resets the flags, drops the
 * player and surface references, and stops and releases the old player on another thread.
 */
package com.seldenia.worktable;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.seldenia.wcity.ui.dialog.AlertDialog;

public class MediaPlayerActivity extends BaseActivity implements
		OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener,
		Callback {

	private MediaPlayer mMediaPlayer;

	private SurfaceView mPreview;

	private SurfaceHolder holder;

	/**
	 * Starts true, and chanageScreen's true branch is the one that moves to landscape and then
	 * sets it false, so true marks the portrait layout.
	 */
	private boolean isFullScreen = true;

	private String titles;

	private RelativeLayout titleBar;

	private Button chanageScreen;

	private TextView newsToast;

	private View ctrBar;

	/**
	 * Message codes handled by mHandler: the empty-address toast, the load-failure toast, hiding
	 * the progress views, and the delayed call to preparePlay.
	 */
	private static final byte TOAST_ALERT = 4;

	private static final byte TOAST_ALERT2 = 5;

	private static final byte OVER_LOAD = 3;

	private static final byte PREPARE_PLAY = 6;

	/**
	 * Set by preparePlay once playback starts and cleared in onStop; chanageScreen does nothing
	 * while it is false.
	 */
	private boolean isLoadingComplete = false;

	private ProgressBar progressbar;

	private TextView pro_text;

	/**
	 * Portrait size of the video view, computed in preparePlay from the screen width and used when
	 * returning from landscape.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Pixel size of the display as read by getDeviceDensity during onCreate, in whatever
	 * orientation the screen had at that moment.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	private String path;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.detail_video);
		Bundle values = getIntent().getExtras();
		titles = getIntent().getStringExtra("name");
		// path is read once here and is used later by playVideo on the worker thread.
		path = values.getString("url");
		titleBar = (RelativeLayout) findViewById(R.id.titleLayout);
		if (titles != null) {
			TextView text = (TextView) titleBar.findViewById(R.id.textView1);
			text.setText(titles);
		}
		Button back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		newsToast = (TextView) findViewById(R.id.video_toast);
		findViewById(R.id.logoimageview).setVisibility(View.GONE);
		chanageScreen = (Button) findViewById(R.id.chanage_screen);
		chanageScreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chanageScreen();
			}
		});
		// 流量提醒
		findViewById(R.id.detail).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final AlertDialog alert = new AlertDialog(MediaPlayerActivity.this);
				alert.setTitle("流量提醒");
				alert.setMessage(new CharSequence[] { getString(R.string.alert_stream)});
				alert.setConfirmButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.dismiss();
					}
				});
			}
		});
		Log.e("info", ">>>>>>>media url:" + path);
		progressbar = (ProgressBar) findViewById(R.id.progress);
		pro_text = (TextView) findViewById(R.id.progress_text);
		progressbar.setPressed(true);
		// The screen size must be known before preparePlay and chanageScreen use mScreenWidth and
		// mScreenHeight.
		getDeviceDensity();
		init();
	}

	/**
	 * Called from onCreate and again from onResume. Each call shows the progress views, hides the
	 * control bar, looks up the surface view again and registers this activity as its callback.
	 * The lookup matters after onStop has set mPreview and holder to null.
	 */
	protected void init() {
		if (progressbar == null)
			progressbar = (ProgressBar) findViewById(R.id.progress);
		progressbar.setVisibility(View.VISIBLE);
		if (newsToast == null)
			newsToast = (TextView) findViewById(R.id.video_toast);
		newsToast.setVisibility(View.GONE);
		if (titleBar == null)
			titleBar = (RelativeLayout) findViewById(R.id.titleLayout);
		if (pro_text == null)
			pro_text = (TextView) findViewById(R.id.progress_text);
		pro_text.setVisibility(View.VISIBLE);
		chanageScreen.setBackgroundResource(R.drawable.video_full);
		findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);
		ctrBar = findViewById(R.id.ctr_bar);
		ctrBar.setVisibility(View.GONE);
		// SurfaceView
		mPreview = (SurfaceView) findViewById(R.id.play);
		mPreview.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				// Passing on chanageScreen's false leaves the touch event unconsumed.
				return chanageScreen();
			}
		});
		holder = mPreview.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Toggles orientation and resizes the surface. Before isLoadingComplete is set it changes
	 * nothing, and in every case it returns false.
	 */
	private boolean chanageScreen() {
		if (isLoadingComplete) {

			if (isFullScreen) {
				chanageScreen.setBackgroundResource(R.drawable.video_default);
				// The bars are hidden only when the requested orientation actually changes here.
				if (MediaPlayerActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					MediaPlayerActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					titleBar.setVisibility(View.GONE);
					newsToast.setVisibility(View.GONE);
					ctrBar.setVisibility(View.GONE);
				}
				Log.i("info", "FullScreen==" + isFullScreen);
				Log.i("info", "mVideoWidth=" + mScreenHeight + "mVideoHeight="
						+ mScreenWidth);
				if (mPreview == null)
					mPreview = (SurfaceView) findViewById(R.id.play);
				mPreview.getLayoutParams().height = LayoutParams.FILL_PARENT;
				mPreview.getLayoutParams().width = LayoutParams.FILL_PARENT;
				holder.setFixedSize(mScreenWidth, mScreenWidth);
				isFullScreen = false;
				mMediaPlayer.setDisplay(holder);
				mPreview.getLayoutParams().height = LayoutParams.FILL_PARENT;
				mPreview.getLayoutParams().width = LayoutParams.FILL_PARENT;
				holder.setFixedSize(mScreenWidth, mScreenWidth);
				mMediaPlayer.setDisplay(holder);
			} else {
				chanageScreen.setBackgroundResource(R.drawable.video_full);
				if (MediaPlayerActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					MediaPlayerActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					titleBar.setVisibility(View.VISIBLE);
					ctrBar.setVisibility(View.VISIBLE);
					newsToast.setVisibility(View.GONE);
				}
				// In portrait the view first takes the full screen size and is then narrowed to
				// the size from preparePlay, for example 700 by 525 on a 720-pixel-wide screen.
				mPreview.getLayoutParams().height = mScreenHeight;
				mPreview.getLayoutParams().width = mScreenWidth;
				holder.setFixedSize(mScreenWidth, mScreenHeight);
				isFullScreen = true;
				mMediaPlayer.setDisplay(holder);
				Log.i("info", "mVideoWidth2==" + mVideoWidth + mVideoHeight);
				mPreview.getLayoutParams().height = mVideoHeight;
				mPreview.getLayoutParams().width = mVideoWidth;
				holder.setFixedSize(mScreenWidth, mScreenWidth);
				mMediaPlayer.setDisplay(holder);
			}
			// Finally the buffer follows the view's layout size instead of the fixed sizes set
			// above, and the display is attached again.
			holder.setSizeFromLayout();
			mMediaPlayer.setDisplay(holder);
			mPreview.postInvalidate();
		}
		return false;
	}

	/**
	 * Runs on the worker thread started by surfaceCreated. Any exception while setting the source
	 * or preparing becomes a TOAST_ALERT2 message, because the toast has to be shown through
	 * mHandler on the main thread.
	 */
	private void playVideo() {
		try {
			// An empty address only queues the warning, and the method still goes on to create the
			// player.
			if ("".equals(path)) {
				mHandler.sendEmptyMessage(TOAST_ALERT);
			}
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(this, Uri.parse(path));
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			Log.e("info", "media url=" + path);
			// prepare() blocks until the source is ready, which is why this method runs off the
			// main thread.
			mMediaPlayer.prepare();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			mHandler.sendEmptyMessage(TOAST_ALERT2);
		}
	}

	/**
	 * Invoked by mHandler 2000 ms after onPrepared. Example: with mScreenWidth 720, mVideoWidth is
	 * 700 and mVideoHeight is 700 * 3 / 4 = 525, a 4:3 box, while the surface buffer takes the
	 * video's own pixel size. An exception before the end is swallowed and leaves the progress
	 * views visible.
	 */
	public void preparePlay() {
		try {
			Log.e("info", "视频已缓冲完成");
			mVideoWidth = mScreenWidth - 20;
			mVideoHeight = mVideoWidth * 3 / 4;
			mPreview.getLayoutParams().height = mVideoHeight;
			mPreview.getLayoutParams().width = mVideoWidth;
			holder.setFixedSize(mMediaPlayer.getVideoWidth(),
					mMediaPlayer.getVideoHeight());
			mMediaPlayer.start();
			mPreview.setBackgroundDrawable(null);
			// From here on chanageScreen may switch the orientation.
			isLoadingComplete = true;
			findViewById(R.id.ctr_bar).setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
			pro_text.setVisibility(View.GONE);
			findViewById(R.id.progress_layout).setVisibility(View.GONE);
		} catch (Exception e) {

		}

	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		Log.e("info", "视频已缓冲:" + percent + "%");
		// Updates the progress label with the buffered percentage each time the player reports it.
		pro_text.setText("视频已缓冲:" + percent + "%");
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// Routing through mHandler makes preparePlay run on the main thread, 2000 ms later.
		mHandler.sendEmptyMessageDelayed(PREPARE_PLAY, 2000);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Started from this callback so that holder already has a surface when playVideo calls
			// setDisplay.
			new Thread() {
				public void run() {
					playVideo();
				}

			}.start();
		} catch (Exception e1) {
		}
	}

	/**
	 * Created along with the activity on the main thread, so its messages are handled there,
	 * including those sent from the worker thread in playVideo.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TOAST_ALERT:
				Toast.makeText(MediaPlayerActivity.this, "视频地址为空。", Toast.LENGTH_LONG)
						.show();
				break;
			case TOAST_ALERT2:
				Toast.makeText(MediaPlayerActivity.this, "视频加载失败。", Toast.LENGTH_LONG)
						.show();
				break;
			case OVER_LOAD:
				progressbar.setVisibility(View.GONE);
				pro_text.setVisibility(View.GONE);
				findViewById(R.id.progress_layout).setVisibility(View.GONE);
				break;
			case PREPARE_PLAY:
				preparePlay();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		init();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The next start begins in portrait, with loading marked incomplete and the buffer label
		// reset to 0%.
		if (MediaPlayerActivity.this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			MediaPlayerActivity.this
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		isFullScreen = true;
		isLoadingComplete = false;
		pro_text.setText("视频已缓冲:0%");
		// The local copy lets the release thread reach the player after the fields are cleared.
		// holder and mPreview are looked up again by init in onResume.
		final MediaPlayer player = mMediaPlayer;
		if (player != null) {
			mMediaPlayer = null;
			holder = null;
			mPreview = null;
		}
		// stop and release run off the main thread, and any exception they throw is only printed.
		new Thread() {
			@Override
			public void run() {
				try {
					Log.e("info", "mMediaPlayer.release()");
					if (player != null) {
						player.stop();
						player.release();
					}
					System.gc();// 系统回收内存
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 获取屏幕宽高
	 */
	protected void getDeviceDensity() {
		// Fills a DisplayMetrics from the default display and copies its pixel width and height.
		DisplayMetrics da = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(da);
		mScreenWidth = da.widthPixels; // 屏幕宽
		mScreenHeight = da.heightPixels; // 屏幕高
	}
}
