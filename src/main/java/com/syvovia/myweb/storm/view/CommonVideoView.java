/*
 * Wraps a MyVideoView in a player with a cover image, a play/pause button, a loading spinner, a
 * seek bar with time labels and a full-screen toggle. The child views are built in initView, which
 * runs from onFinishInflate, so the widget must be inflated from layout XML before any other
 * method is used. Playback starts with setVideoUrl followed by start(), or with the first tap on
 * the play button. onPrepared then sets the seek bar range and starts a one-second Timer. The
 * Timer posts to videoHandler, which updates the seek bar and hides the play button and controller
 * bar after three-second delays that taps and drags cancel or restart.
 */
package com.syvovia.myweb.storm.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syvovia.myweb.R;
import com.syvovia.myweb.util.ImageUtil;
import com.syvovia.myweb.util.ScreenUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CommonVideoView extends FrameLayout implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		View.OnTouchListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Length in milliseconds from getDuration, set in onPrepared and used as the seek bar maximum,
	 * so progress values are millisecond positions.
	 */
	private int duration;
	private ImageView coverImg;
	private ImageView videoPlayImg;
	private ProgressBar progressBar;
	private LinearLayout videoControllerLayout;
	private FrameLayout viewBox;
	private ImageView screenChangeBtn;
	/**
	 * Portrait layout params, built in initView with the cover image's height so the video and its
	 * cover line up.
	 */
	private RelativeLayout.LayoutParams normalLp;
	/**
	 * Created on the first setFullScreen call and reused after that.
	 */
	private RelativeLayout.LayoutParams fullScreenLp;
	private TextView videoCurTimeText;
	private TextView videoTotalTimeText;
	private SeekBar videoSeekBar;
	private MyVideoView videoView;
	/**
	 * Replaced in onPrepared and cancelled in reset and onDetachedFromWindow; its task only posts
	 * UPDATE_VIDEO_SEEKBAR to videoHandler.
	 */
	private Timer timer;
	private OnCoustomListener onCoustomListener;
	
	/**
	 * Message codes handled by videoHandler; reset clears all of them at once.
	 */
	private final int UPDATE_VIDEO_SEEKBAR = 1000;
	private final int HIDE_VIEW = 1001;
	private final int HIDE_CONTROLER = 1002;
	private String videoUrl;
	private String gotourl;
	private String formatTotalTime;
	private RequestQueue mQueue;
	private int position;
	private Context context;
	private Thread screenShootThread;
	private TimerTask timerTask;

	/**
	 * The title hooks are called by setFullScreen and setNormalScreen, the outer-view hooks by
	 * HIDE_VIEW and by taps; the listener is used without null checks.
	 */
	public interface OnCoustomListener{
		public void hideTitleLayout();
		public void showTitleLayout();
		public void hideOutView();
		public void showOutView();
	}
	public void setOnCoustomListener(OnCoustomListener onCoustomListener) {
		this.onCoustomListener = onCoustomListener;
	}
	
	public CommonVideoView(Context context) {
		this(context, null);
	}

	public CommonVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void setCoverImg(String imgUrl) {
		ImageUtil.myDefaultImageLoader(imgUrl, coverImg);
	}

	public void setVideoUrl(String videoUrl, String gotourl) {
		this.videoUrl = videoUrl;
		this.gotourl = gotourl;
	}
	/**
	 * Does nothing while videoUrl is null; the seek bar stays disabled until onPrepared has set
	 * its maximum.
	 */
	public void start() {
		if (videoUrl !=null) {
			/** Requests gotourl before playing; the response is ignored. **/
			if (mQueue == null) {
				// Created lazily because onDetachedFromWindow stops the queue and sets it back to
				// null.
				mQueue = Volley.newRequestQueue(context);
			}
			StringRequest stringRequest = new StringRequest(gotourl, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
				}
			});
			mQueue.add(stringRequest);
			videoSeekBar.setEnabled(false);
			videoView.setVideoURI(Uri.parse(videoUrl));
			coverImg.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			// The controller bar hides three seconds after loading begins, unless a later message
			// is cancelled first.
			videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 3000);
			videoView.start();
		}
	}
	/**
	 * Only acts while playing; the play icon and controller are shown with no hide scheduled, so
	 * they stay until the next tap.
	 */
	public void pause() {
		if (videoView.isPlaying()) {
			videoView.pause();
			videoPlayImg.setImageResource(R.drawable.play);
			videoPlayImg.setVisibility(View.VISIBLE);
			videoControllerLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Stops the current video and clears every pending handler message so a stale hide cannot fire
	 * on the new one. It then hides the play button at once, drops the old timer and starts the
	 * new URL. Clearing firstPlay makes later play taps resume playback instead of calling start
	 * again.
	 */
	public void reset(String videoUrl, String gotourl) {
		this.videoUrl = videoUrl;
		this.gotourl = gotourl;
		videoView.stopPlayback();
		firstPlay = false;
		videoHandler.removeCallbacksAndMessages(null);
		videoHandler.sendEmptyMessage(HIDE_VIEW);
		progressBar.setVisibility(View.VISIBLE);
		videoPlayImg.setImageResource(R.drawable.pause);
		
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		position = 0;
		start();
	}
	/**
	 * The context must be an Activity and onCoustomListener must be set, since both are used
	 * without checks. The full-screen size is taken only on the first call.
	 * Later calls reuse the cached fullScreenLp.
	 */
	@SuppressWarnings("deprecation")
	public void setFullScreen(){
		((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		onCoustomListener.hideOutView();
		onCoustomListener.hideTitleLayout();
		screenChangeBtn.setImageResource(R.drawable.iconfont_exit);
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window window = ((Activity)context).getWindow(); 
		window.setFlags(flag,flag); 
		if (fullScreenLp == null) {
			
			// The orientation change applies later, so the larger side is taken as the landscape width.
			int screenWidth = ScreenUtils.getScreenWidth(context);
			int screenHeight = ScreenUtils.getScreenHeight(context);
			// Example: a 1080 x 1920 portrait screen gives full-screen params of 1920 x 1080.
			int width = Math.max(screenWidth, screenHeight);
			int height = Math.min(screenWidth, screenHeight);
			fullScreenLp = new RelativeLayout.LayoutParams(width, height);
		}
		videoView.setLayoutParams(fullScreenLp);
	}
	
	/**
	 * Restores normalLp but does not call showOutView; the outer views come back on the next tap
	 * in portrait.
	 */
	public void setNormalScreen(){
		((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		videoView.setLayoutParams(normalLp);
		onCoustomListener.showTitleLayout();
		screenChangeBtn.setImageResource(R.drawable.iconfont_enter_32);
		
		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	/**
	 * Stops the timer so it no longer posts to videoHandler after the view leaves the window, and
	 * stops the request queue.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
	}
	@SuppressLint("InflateParams") 
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.common_video_view, null);
		viewBox = (FrameLayout) view.findViewById(R.id.viewBox);
		videoView = (MyVideoView) view.findViewById(R.id.videoView);
		videoControllerLayout = (LinearLayout) view.findViewById(R.id.videoControllerLayout);
		videoCurTimeText = (TextView) view.findViewById(R.id.videoCurTime);
		videoTotalTimeText = (TextView) view.findViewById(R.id.videoTotalTime);
		videoSeekBar = (SeekBar) view.findViewById(R.id.videoSeekBar);
		videoPlayImg = (ImageView) view.findViewById(R.id.videoPlayImg);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		
		coverImg = (ImageView) view.findViewById(R.id.coverImg);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) coverImg.getLayoutParams();
		// The cover keeps a 750:420 aspect ratio; for example, a 1080-pixel-wide screen gives 420
		// * 1080 / 750 = 604.8, truncated to 604.
		lp.height = (int) (420.0F * ScreenUtils.getScreenWidth(context) / 750.0F);
		coverImg.setLayoutParams(lp);
		normalLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, lp.height);
		videoView.setLayoutParams(normalLp);
		screenChangeBtn = (ImageView) view.findViewById(R.id.screenChangeBtn);
		
		screenChangeBtn.setOnClickListener(this);
		videoSeekBar.setOnSeekBarChangeListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnCompletionListener(this);
		videoPlayImg.setOnClickListener(this);
		videoView.setOnErrorListener(this);
		viewBox.setOnClickListener(this);
		viewBox.setOnTouchListener(this);
		
		addView(view);
	}
	    /**
	     * True until the first tap on the play button or a reset; onTouch ignores taps while it is
	     * true.
	     */
	    private boolean firstPlay = true;
	    /**
	     * Built with the no-argument Handler constructor during view construction, so messages are
	     * handled on that thread's Looper, the UI thread.
	     */
	    private Handler videoHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case UPDATE_VIDEO_SEEKBAR:
						if (videoView.isPlaying()) {
							int currentPosition = videoView.getCurrentPosition();
							// Setting progress triggers onProgressChanged, which refreshes the
							// current-time label.
							videoSeekBar.setProgress(currentPosition);
						}
						break;
					case HIDE_VIEW:
						// Acts only while the play button is visible, so repeated HIDE_VIEW
						// messages call hideOutView once.
						if (videoPlayImg.isShown()) {
							videoPlayImg.setVisibility(View.GONE);
							onCoustomListener.hideOutView();
						}
						break;
					case HIDE_CONTROLER:
						videoControllerLayout.setVisibility(View.GONE);
						break;
				}
			};
		};

	/**
	 * Cancels any earlier timer first, so a new preparation after reset does not leave two tasks
	 * posting updates. Playback starts here, and the update task runs at once and then every 1000
	 * ms.
	 */
	@Override
	public void onPrepared(final MediaPlayer mp) {
		if (timer != null) {
			timer.cancel();
		}
		if (timerTask != null) {
			timerTask.cancel();
		}
		timer = new Timer();
		// A cancelled TimerTask cannot be scheduled again, so a new one is made for each
		// preparation.
		timerTask = new TimerTask() {
			   public void run() {
				   videoHandler.sendEmptyMessage(UPDATE_VIDEO_SEEKBAR);
			   }
		};
		duration = videoView.getDuration();
		int[] time = getMinuteAndSecond(duration);
		// Example: a duration of 125000 ms gives {2, 5} and the label 02:05.
		videoTotalTimeText.setText(String.format("%02d:%02d", time[0], time[1]));
		formatTotalTime = String.format("%02d:%02d", time[0], time[1]);
		videoSeekBar.setMax(duration);
		progressBar.setVisibility(View.GONE);
		mp.start();
		videoSeekBar.setEnabled(true);
		timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * Rewinds to the start and shows the play icon and controller; firstPlay is already false, so
	 * the next tap resumes through videoView.start().
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		videoPlayImg.setVisibility(View.VISIBLE);
		videoView.seekTo(0);
		videoSeekBar.setProgress(0);
		videoPlayImg.setImageResource(R.drawable.play);
		videoPlayImg.setVisibility(View.VISIBLE);
		videoControllerLayout.setVisibility(View.VISIBLE);
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		progressBar.setVisibility(View.VISIBLE);
		videoView.pause();
		// Returning false reports the error as unhandled, so the default error handling of the
		// player still runs.
		return false;
	}
	/**
	 * Splits milliseconds into minutes and seconds.
	 * @param mils
	 * @return {minutes, seconds}
	 */
	private int[] getMinuteAndSecond(int mils) {
		int seconds = mils / 1000;
		int minute = seconds / 60;
		int second = seconds % 60;
		int[] time = new int[]{minute, second};
		return time;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.screenChangeBtn:
				// If the orientation is neither portrait nor landscape, the tap does nothing.
				int orientation = this.getResources().getConfiguration().orientation;   
		        if (orientation == Configuration.ORIENTATION_PORTRAIT) { 
		        	setFullScreen();
				} else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
		        	setNormalScreen();
		        }
				break;
			case R.id.videoPlayImg:
				// Removes a pending hide so the button is not hidden right after this tap changes
				// its icon.
				if (videoHandler.hasMessages(HIDE_VIEW)) {
					videoHandler.removeMessages(HIDE_VIEW);
				}
				if (videoView.isPlaying()) {
					videoView.pause();
					videoPlayImg.setImageResource(R.drawable.play);
				} else {
					// The first tap loads the URL through start() and hides the button at once;
					// the break skips the delayed hides below, since start() already schedules
					// HIDE_CONTROLER.
					if (firstPlay) {
						start();
						videoHandler.sendEmptyMessage(HIDE_VIEW);
						videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 3000);
						videoPlayImg.setImageResource(R.drawable.pause);
						firstPlay = false;
						break;
					}
					videoView.start();
					videoPlayImg.setImageResource(R.drawable.pause);
				}
				// After a pause or resume, the button and controller hide after three seconds,
				// even while paused.
				videoHandler.sendEmptyMessageDelayed(HIDE_VIEW, 3000);
				videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 3000);
				break;
		}
		
	}

	/**
	 * Runs for both drags and timer updates; progress is in milliseconds, so the label shows the
	 * position as mm:ss.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int[] time = getMinuteAndSecond(progress);
		videoCurTimeText.setText(String.format("%02d:%02d", time[0], time[1]));
	}

	/**
	 * Cancels the pending controller hide so the bar stays visible while dragging, and pauses
	 * during the drag.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		videoHandler.removeMessages(HIDE_CONTROLER);
		progressBar.setVisibility(View.VISIBLE);
		videoHandler.sendEmptyMessage(HIDE_VIEW);
		videoView.pause();
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		progressBar.setVisibility(View.GONE);
		// Seeks to the dragged millisecond position and always resumes playback, whatever the
		// state was before the drag.
		videoView.seekTo(videoSeekBar.getProgress());
		videoView.start();
		videoPlayImg.setVisibility(View.INVISIBLE);
		videoPlayImg.setImageResource(R.drawable.pause);
		videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 3000);
	}

	/**
	 * Handles only ACTION_UP, and only after the first play. It toggles the play button, shows the
	 * controller and restarts both three-second hides. Returning false lets viewBox's click
	 * listener still receive the tap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				if (!firstPlay) {
					videoHandler.removeMessages(HIDE_VIEW);
					videoHandler.removeMessages(HIDE_CONTROLER);
					if (videoPlayImg.isShown()) {
						videoPlayImg.setVisibility(View.GONE);
					} else {
						videoPlayImg.setVisibility(View.VISIBLE);
						videoHandler.sendEmptyMessageDelayed(HIDE_VIEW, 3000);
					}
					
					if (videoControllerLayout.isShown()) {
						
					} else {
						videoControllerLayout.setVisibility(View.VISIBLE);
					}
					videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 3000);
					
					
					// In portrait, a tap brings back the outer views; in any other orientation,
					// they stay hidden.
					int orientation = this.getResources().getConfiguration().orientation;   
			        if (orientation == Configuration.ORIENTATION_PORTRAIT) { 
			        	onCoustomListener.showOutView();
					} else {
			        	onCoustomListener.hideOutView();
			        }
				}
				break;

			default:
				break;
		}
		return false;
	}
}
