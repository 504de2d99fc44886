/*
 * A FrameLayout video player that inflates its own layout of video, cover image, play button, seek
 * bar, time labels and screen toggle, and registers itself as the listener for all of them.
 * start() needs a URL from setVideoUrl or reset. Once the video is prepared, onPrepared reads the
 * duration, enables the seek bar and starts a Timer whose ticks videoHandler turns into seek-bar
 * updates on the UI thread. The same handler hides the play button and controller bar three
 * seconds after each interaction. OnCoustomListener lets the host hide or show its surrounding
 * views and title. It must be set before playback, touches or screen changes, since those paths
 * call it without a null check.
 */
package com.syvovia.myweb.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

public class CommonVideoView extends FrameLayout implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,View.OnTouchListener,View.OnClickListener,SeekBar.OnSeekBarChangeListener {

    /**
     * Message codes for videoHandler: periodic seek-bar refresh, delayed hiding of the play
     * button, and delayed hiding of the controller bar.
     */
    private final int UPDATE_VIDEO_SEEKBAR = 1000;
    private final int HIDE_VIEW = 1001;
    private final int HIDE_CONTROLER = 1002;

    private Context context;
    private MyVideoView videoView;
    private TextView videoCurTimeText;
    private TextView videoTotalTimeText;
    private SeekBar videoSeekBar;
    private ImageView videoPlayImg;
    private ProgressBar progressBar;
    private ImageView coverImg;
    private Thread screenShootThread;

    private int position;
    private Timer timer;
    private TimerTask timerTask;

    private String videoUrl;
    private RelativeLayout.LayoutParams fullScreenLp;
    private RelativeLayout.LayoutParams normalLp;

    private ImageView screenChangeBtn;
    private FrameLayout viewBox;
    private LinearLayout videoControllerLayout;
    private RequestQueue mQueue;
    /**
     * URL requested with a GET on every start(); the response is discarded.
     */
    private String gotourl;

    public void setOnCoustomListener(OnCoustomListener onCoustomListener) {
        this.onCoustomListener = onCoustomListener;
    }

    private OnCoustomListener onCoustomListener;

    /**
     * Video length in milliseconds, also used as the seek bar's max, so seek-bar progress is in
     * milliseconds.
     */
    private int duration;
    private String formatTotalTime;



    public CommonVideoView(Context context) {
        this(context, null);
    }

    public CommonVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonVideoView(Context context,AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * coverImg is assigned in initView, so this works only after the view has been inflated.
     */
    public void setCoverImg(String picUrl) {
        ImageUtil.myDefaultImageLoader(picUrl,coverImg);
    }

    public void setVideoUrl(String videoUrl,String gotourl) {
        this.videoUrl = videoUrl;
        this.gotourl = gotourl;
    }

    //UI线程 用于更新seekBar以及隐藏播放按钮和控制栏
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // UPDATE_VIDEO_SEEKBAR arrives from the Timer thread once a second. The two hide codes
            // are posted with a 3000 ms delay by start, the click and touch handlers and the
            // seek-bar callbacks.
            switch (msg.what) {
                case UPDATE_VIDEO_SEEKBAR:
                    // The seek bar moves only while playing, so ticks during a pause leave the
                    // thumb where the user or onCompletion put it.
                    if (videoView.isPlaying()) {
                        videoSeekBar.setProgress(videoView.getCurrentPosition());
                    }
                    break;
                case HIDE_VIEW:
                    if (videoPlayImg.isShown()) {
                        videoPlayImg.setVisibility(GONE);
                        onCoustomListener.hideOutView();
                    }
                    break;
                case HIDE_CONTROLER:
                    videoControllerLayout.setVisibility(GONE);
                    break;

            }
        }
    };

    /**
     * Does nothing until a video URL is set.
     */
    public void start() {
        if (videoUrl == null) {
            return;
        }

        if (mQueue==null)
            mQueue = Volley.newRequestQueue(context);

        // Fire-and-forget GET to gotourl, issued before playback; both callbacks ignore the
        // outcome.
        StringRequest request = new StringRequest(gotourl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });

        mQueue.add(request);

        // The seek bar stays disabled until onPrepared knows the duration and sets its max.
        videoSeekBar.setEnabled(false);
        videoView.setVideoURI(Uri.parse(videoUrl));
        coverImg.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);

        // Hides the controller bar 3 s after playback is requested.
        videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLER,3000);
        videoView.start();
    }

    /**
     * Play icon and controller stay visible after a pause, because no hide message is scheduled
     * here.
     */
    public void pause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            videoPlayImg.setImageResource(R.drawable.play);
            videoPlayImg.setVisibility(VISIBLE);
            videoControllerLayout.setVisibility(VISIBLE);
        }
    }

    public void reset(String videoUrl,String gotourl) {
        this.videoUrl = videoUrl;
        this.gotourl = gotourl;
        // Stopping first releases the old source before start() loads the new one.
        videoView.stopPlayback();

        // Clearing firstPlay makes later taps on the play button resume rather than call start()
        // again.
        firstPlay=false;
        // Drops every pending update and hide message so none of them acts on the new video;
        // HIDE_VIEW is then posted to hide the play button.
        videoHandler.removeCallbacksAndMessages(null);
        videoHandler.sendEmptyMessage(HIDE_VIEW);

        progressBar.setVisibility(VISIBLE);
        videoPlayImg.setImageResource(R.drawable.pause);

        // The old timer is cancelled here; onPrepared creates a new one for the new source.
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
        if (timerTask!=null){
            timerTask.cancel();
            timerTask=null;
        }
        // Resets the stored position to zero.
        position = 0;
        start();
    }

    /**
     * context must be an Activity, since it is cast to one for the orientation and window flags.
     */
    public void setFullScreen(){

        ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        onCoustomListener.hideOutView();
        onCoustomListener.hideTitleLayout();

        screenChangeBtn.setImageResource(R.drawable.iconfont_exit);
        // FLAG_FULLSCREEN is set on every call and setNormalScreen clears it. The full-screen params
        // are built only on the first call, using the screen size at that moment.
        ((Activity)context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (fullScreenLp==null){
            int screenWidth = ScreenUtils.getScreenWidth(context);
            int screenHeight = ScreenUtils.getScreenHeight(context);
            // Width takes the larger side and height the smaller, so the result is landscape
            // whichever way the screen reported: a 1080x1920 screen gives 1920x1080.
            fullScreenLp = new RelativeLayout.LayoutParams(Math.max(screenWidth, screenHeight),
                    Math.min(screenWidth, screenHeight));
        }
        videoView.setLayoutParams(fullScreenLp);
    }

    public void setNormalScreen() {
        ((Activity)context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Restores normalLp from initView, which is full width and scaled to 420/750 of the screen
        // width.
        videoView.setLayoutParams(normalLp);
        onCoustomListener.showTitleLayout();
        screenChangeBtn.setImageResource(R.drawable.iconfont_enter_32);
    }

    @Override
    protected void onFinishInflate() {
        // The child views exist only after inflation from XML, and every other method relies on
        // them.
        super.onFinishInflate();
        initView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the seek-bar timer and the request queue when the view leaves the window; start()
        // builds a new queue if it is needed again.
        if (timer!=null){
            timer.cancel();
            timer=null;
        }
        if (mQueue!=null){
            mQueue.stop();
            mQueue=null;
        }
    }

    private void initView() {
        // The layout is inflated without a parent and then attached with addView at the end of
        // this method.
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
        FrameLayout.LayoutParams coverImgParams = (FrameLayout.LayoutParams) coverImg.getLayoutParams();

        // Height keeps a 750:420 ratio to the screen width; a 1080 px width gives 1080 * 420 / 750
        // = 604.8, truncated to 604.
        int videoHeight = (int) (ScreenUtils.getScreenWidth(context) * 420f / 750f);
        coverImgParams.height = videoHeight;
        coverImg.setLayoutParams(coverImgParams);

        normalLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                videoHeight);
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
     * True until the first play through the button or a reset; while it is true, taps on the video
     * box are ignored.
     */
    private boolean firstPlay = true;

    @Override
    public void onPrepared(MediaPlayer player) {

        // Each prepare replaces any previous timer, so only one ticking timer posts seek-bar
        // updates.
        if (timer!=null){
            timer.cancel();
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                videoHandler.sendEmptyMessage(UPDATE_VIDEO_SEEKBAR);
            }
        };

        duration = videoView.getDuration();
        // Example: a duration of 125000 ms is 125 s, which gives 2 minutes and 5 seconds and is
        // shown as "02:05".
        int[] minuteAndSecond = getMinuteAndSecond(duration);
        videoTotalTimeText.setText(String.format("%02d:%02d",
                minuteAndSecond[0], minuteAndSecond[1]));

        formatTotalTime = String.format("%02d:%02d",
                minuteAndSecond[0], minuteAndSecond[1]);

        // Makes seek-bar progress equal to the video position in milliseconds, which both the
        // timer updates and seekTo rely on.
        videoSeekBar.setMax(duration);
        progressBar.setVisibility(GONE);


        player.start();
        videoSeekBar.setEnabled(true);
        // Ticks begin immediately and repeat every 1000 ms until the timer is cancelled.
        timer.schedule(timerTask, 0, 1000);

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        videoPlayImg.setVisibility(VISIBLE);
        // Rewinds to the start and shows the play icon and controller, so the next tap replays
        // from zero.
        videoView.seekTo(0);
        videoSeekBar.setProgress(0);
        videoPlayImg.setImageResource(R.drawable.play);
        videoPlayImg.setVisibility(VISIBLE);
        videoControllerLayout.setVisibility(VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
        progressBar.setVisibility(VISIBLE);
        videoView.pause();
        // Returning false reports the error as unhandled, so the player's default error handling
        // still runs.
        return false;
    }

    /**
     * 根据总时间长短返回时间的分、秒
     */
    private int[] getMinuteAndSecond(int time) {
        int[] minuteAndSecond = new int[2];
        // Minutes are not capped at 60: 3725000 ms gives 3725 s, which is 62 minutes and 5 seconds
        // ("62:05").
        int totalSeconds = time / 1000;
        minuteAndSecond[0] = totalSeconds / 60;
        minuteAndSecond[1] = totalSeconds % 60;
        return minuteAndSecond;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.videoPlayImg:
                // Cancels a pending hide so that the hide scheduled at the end of this case is the
                // only one.
                if (videoHandler.hasMessages(HIDE_VIEW))
                    videoHandler.removeMessages(HIDE_VIEW);
                if (videoView.isPlaying()) {
                    videoView.pause();
                    videoPlayImg.setImageResource(R.drawable.play);
                } else {
                    // On the first play, start() loads the video and the play button is hidden at
                    // once. The early return skips the delayed hide below.
                    if (firstPlay){
                        start();
                        videoHandler.sendEmptyMessage(HIDE_VIEW);
                        videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 3000);
                        videoPlayImg.setImageResource(R.drawable.pause);
                        firstPlay = false;
                        return;
                    }else {
                        videoView.start();
                        videoPlayImg.setImageResource(R.drawable.pause);
                    }
                }
                videoHandler.sendEmptyMessageDelayed(HIDE_VIEW, 3000);
                videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 3000);
                break;
            case R.id.screenChangeBtn:
                // Toggles based on the current configuration; an orientation that is neither
                // portrait nor landscape does nothing.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setFullScreen();
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setNormalScreen();
                }

                break;

        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        // The boolean is ignored, so the current-time label follows both user drags and timer
        // updates.
        int[] minuteAndSecond = getMinuteAndSecond(progress);
        videoCurTimeText.setText(String.format("%02d:%02d",
                minuteAndSecond[0], minuteAndSecond[1]));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Keeps the controller visible during the drag and pauses the video until the thumb is
        // released.
        videoHandler.removeMessages(HIDE_CONTROLER);
        progressBar.setVisibility(VISIBLE);
        videoHandler.sendEmptyMessage(HIDE_VIEW);
        videoView.pause();

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressBar.setVisibility(GONE);
        // Progress is in milliseconds, so it is passed to seekTo unchanged.
        videoView.seekTo(videoSeekBar.getProgress());
        videoView.start();
        videoPlayImg.setVisibility(INVISIBLE);
        videoPlayImg.setImageResource(R.drawable.pause);
        videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLER, 3000);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the finger lift toggles the controls; other actions fall through to return false.
        if (event.getAction()==MotionEvent.ACTION_UP){
            if (firstPlay)
                return false;
            videoHandler.removeMessages(HIDE_VIEW);
            videoHandler.removeMessages(HIDE_CONTROLER);
            if (videoPlayImg.isShown()){
                videoPlayImg.setVisibility(GONE);
            }else {
                videoPlayImg.setVisibility(VISIBLE);
                videoHandler.sendEmptyMessageDelayed(HIDE_VIEW,3000);
            }
            if (!videoControllerLayout.isShown()){
                videoControllerLayout.setVisibility(VISIBLE);
            }
            videoHandler.sendEmptyMessageDelayed(HIDE_CONTROLER,3000);

            // Surrounding views are shown again only in portrait; in landscape they stay hidden.
            if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
                onCoustomListener.showOutView();
            }else {
                onCoustomListener.hideOutView();
            }

        }
        // Returning false leaves the event unconsumed, so viewBox's click handling still receives
        // it.
        return false;
    }

    /**
     * Implemented by the host to hide or show the views around the player and its title area on
     * orientation and playback changes.
     */
    public interface OnCoustomListener{

        void hideOutView();
        void showOutView();
        void hideTitleLayout();
        void showTitleLayout();
    }
}
