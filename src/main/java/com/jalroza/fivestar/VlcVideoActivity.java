/*
 * Plays one video from the intent's MOVIE_URL through LibVLC onto a SurfaceView, with an on-screen
 * controller, optional SRT-style subtitles and a saved resume point. onResume reads the subtitle
 * setting and either fetches subtitles first, whose Volley callbacks then call startPlayback, or
 * starts playback directly. onPause saves the player's position and stopPlayback tears LibVLC
 * down. PlayerEventListener reacts to player events by updating the controller, seeking once to
 * the saved position, and drawing elapsed and total time plus the matching subtitle. onNewLayout
 * fits the surface to the video size, and static view and player fields are shared between the
 * activity and the listener.
 */
package com.jalroza.fivestar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalroza.sstt.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class VlcVideoActivity extends Activity implements View.OnClickListener, IVLCVout.Callback {

    private FrameLayout rootLayout;
    private SurfaceView videoSurface;
    private SurfaceHolder surfaceHolder;
    /**
     * Static so the event listener can reach them; they hold the views of the most recently
     * created instance.
     */
    private static ProgressBar loadingBar;
    private static FrameLayout playPauseButton;
    private static FrameLayout backwardButton;
    private static FrameLayout forwardButton;
    private static ImageView playPauseIcon;
    private static TextView timeText;
    private static SeekBar seekBar;
    private LinearLayout mediaController;
    private TextView channelNameText;
    private TextView subtitleText;
    private ImageView backButton;
    private ImageView retryButton;
    private ImageView favoriteButton;

    private LibVLC libVlc;
    /**
     * Replaced by every startPlayback and null until the first one, so the click, seek and key
     * handlers that call it need playback to have been started.
     */
    private static MediaPlayer mediaPlayer = null;
    /**
     * Last video size reported by LibVLC; stopPlayback resets both to 0.
     */
    private int videoWidth;
    private int videoHeight;
    private Handler handler = new Handler();
    private Boolean isOnline = false;
    ServerUrls serverUrls = new ServerUrls();

    private boolean started = false;
    private String movieUrl;
    private Channel movieInfo;
    private int errorCount = 0;
    private boolean paused = false;
    private int savedPosition = 0;
    private int savedWidth = 0;
    private int savedHeight = 0;
    int selectedIndex = 0;
    private boolean controlsVisible = false;


    /**
     * Set from the ENABLE_SUBTITLES setting in onResume, and cleared when the subtitle download
     * fails so the listener stops looking up cues.
     */
    private boolean subtitlesEnabled = false;
    private String subtitleUrl;
    /**
     * Filled only by parseSubtitles; null until a subtitle download succeeds.
     */
    private List<SubtitleCue> subtitles;


    /**
     * Chooses in startPlayback whether the media is built from the raw string or from a parsed
     * Uri.
     */
    private boolean isRecording = false;

    /**
     * Reused by every startPlayback, so its one-time resume seek is not repeated after a retry;
     * onPause puts a new one in its place, so a return to the screen seeks again.
     */
    private MediaPlayer.EventListener eventListener = new PlayerEventListener(this);

    /**
     * Find the subtitle cue that starts at the given time
     */
    private SubtitleCue findSubtitle(int hour, int minute, int second) {

        // A probe cue carrying only a start time; contains and the loop both match it through
        // SubtitleCue.equals, so a cue is found only during the second its start time names, e.g.
        // 0:1:5.
        SubtitleCue cueTemp = new SubtitleCue();
        cueTemp.startHour = hour;
        cueTemp.startMinute = minute;
        cueTemp.startSecond = second;

        if (subtitles != null && subtitles.contains(cueTemp)) {
            SubtitleCue tempCue;
            // Returns the stored cue, not the probe, so the caller gets the cue's text.
            for (Iterator<SubtitleCue> iterator = subtitles.iterator(); iterator.hasNext(); ) {
                tempCue = iterator.next();
                if (cueTemp.equals(tempCue))
                    return tempCue;
            }
        }
        // No cue starts at this second; the caller then leaves the previous subtitle on screen.
        return null;

    }

    /**
     * Listener to click events
     */
    @Override
    public void onClick(View v) {

        // One handler for all views registered in onCreate; the view is identified by reference.
        if (v == backButton) {
        } else if (v == retryButton) {
            // Retry rebuilds LibVLC and the player from scratch through startPlayback.
            startPlayback();
        } else if (v == favoriteButton) {
            if (movieInfo != null) {
                // Toggles the favorite state kept in MyApplication.session and swaps the icon to
                // match; nothing happens while movieInfo is null.
                if (!MyApplication.session.isFavorite(movieInfo.id)) {


                    Log.i("insert favorite", "" + MyApplication.session.addFavorite(movieInfo.id));
                    Toast.makeText(this, R.string.added_to_favorites, Toast.LENGTH_LONG).show();
                    favoriteButton.setImageResource(R.drawable.ic_favorite_2);
                } else {
                    MyApplication.session.removeFavorite(movieInfo.id);
                    Toast.makeText(this, R.string.removed_to_favorites, Toast.LENGTH_LONG).show();
                    favoriteButton.setImageResource(R.drawable.ic_favorites);
                }
            }
        } else if (v == rootLayout) {

        } else if (v == videoSurface) {
            // Tapping the video shows or hides the controller bar; controlsVisible mirrors that
            // visibility and starts false.
            if (controlsVisible) {
                mediaController.setVisibility(View.GONE);
                controlsVisible = false;
            } else {
                mediaController.setVisibility(View.VISIBLE);
                controlsVisible = true;
            }
        } else if (v == backwardButton) {
            // Jumps back 60000 ms, one minute; at 90000 ms the new time is 30000.
            long currentPosition = mediaPlayer.getTime();
            mediaPlayer.setTime(currentPosition - 60000);
        } else if (v == forwardButton) {
            // Jumps forward one minute; at 90000 ms the new time is 150000.
            long currentPosition = mediaPlayer.getTime();
            mediaPlayer.setTime(currentPosition + 60000);
        }
    }

    /**
     * On create activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_vlc);
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        isOnline = MyApplication.isNetworkConnected();

        channelNameText = (TextView) findViewById(R.id.txt_channel_name);
        rootLayout = (FrameLayout) findViewById(R.id.root);
        rootLayout.setOnClickListener(this);
        videoSurface = (SurfaceView) findViewById(R.id.surface);
        videoSurface.setOnClickListener(this);
        // Read by updateVideoSize, which does nothing while stopPlayback has set this to null, until
        // startPlayback sets it again.
        surfaceHolder = videoSurface.getHolder();
        loadingBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        playPauseButton = (FrameLayout) findViewById(R.id.play_pause);
        backwardButton = (FrameLayout) findViewById(R.id.backward);
        backwardButton.setOnClickListener(this);
        forwardButton = (FrameLayout) findViewById(R.id.forward);
        forwardButton.setOnClickListener(this);
        playPauseIcon = (ImageView) findViewById(R.id.img_play_pause);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the player's current state; the icon is changed later by the Playing and
                // Paused events, not here.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.play();
                }
            }
        });

        subtitleText = (TextView) findViewById(R.id.txt_subtitles);
        timeText = (TextView) findViewById(R.id.txt_time);
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the time label seeks to 8000 ms, eight seconds in.
                mediaPlayer.setTime(8000);
            }
        });
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar's maximum is the media duration in ms (set on the Playing event),
                // so its progress is a time in ms and goes straight to setTime; seeking happens
                // only when the thumb is released.
                mediaPlayer.setTime(seekBar.getProgress());
                Log.i("Progressss", "" + seekBar.getProgress());
            }
        });
        mediaController = (LinearLayout) findViewById(R.id.media_controller);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each item maps to a "w:h" key; the default item passes null, which clears the chosen
        // ratio.
        switch (item.getItemId()) {
            case R.id.resolution_3_2:
                saveResolution("3:2");
                break;
            case R.id.resolution_4_3:
                saveResolution("4:3");
                break;
            case R.id.resolution_5_4:
                saveResolution("5:4");
                break;
            case R.id.resolution_16_9:
                saveResolution("16:9");
                break;
            case R.id.resolution_16_10:
                saveResolution("16:10");
                break;
            case R.id.resolution_17_9:
                saveResolution("17:9");
                break;
            case R.id.resolution_default:
                saveResolution(null);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // A product of 0 or less, e.g. 0 x 720, means there is no usable video size yet.
        if (videoWidth * videoHeight <= 1)
            return;
        if (surfaceHolder == null || videoSurface == null)
            return;
        // get screen size
        int w = getWindow().getDecorView().getWidth();
        int h = getWindow().getDecorView().getHeight();
        // getWindow().getDecorView() doesn't always take orientation into
        // account, we have to correct the values
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = aspectRatio != null ? aspectRatio : (float) videoWidth / (float) videoHeight;
        float screenAR = (float) w / (float) h;
        // Fits the video inside the screen keeping its ratio, or the one picked from the menu
        // (aspectRatio): a 1280x720 video (1.778) on a
        // 1080x1920 portrait screen (0.5625) keeps w = 1080 and gets h = 1080 / 1.778 = 607; on a
        // screen wider than the video the height is kept and the width shrinks instead.
        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // set surface size
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        // The layout size gets the fitted screen size while setFixedSize keeps the buffer at the
        // video's own size, so the view scales the picture.
        ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        videoSurface.setLayoutParams(lp);
        videoSurface.invalidate();
    }

    private void fetchSubtitles(String url) {

        // Success and failure both end in startPlayback, so playback waits for this request; on
        // failure subtitles are switched off so the listener never searches a null cue list.
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                parseSubtitles(response);
                startPlayback();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.i("SUBTITLES ERROR", "" + error.getMessage());
                subtitlesEnabled = false;
                startPlayback();
            }
        });
        // Queued on the shared Volley queue; Volley delivers both callbacks on the main thread.
        request.setTag(this);
        VolleySingleton.getInstance().getRequestQueue().add(request);
    }

    private void parseSubtitles(String subtitleData) {

        Log.i("SUBTITLES", subtitleData);

        // Blocks are separated by a blank CRLF line, e.g. "1\r\n00:01:05,000 -->
        // 00:01:08,000\r\nHello" gives index 1, start 0:1:5, end 0:1:8 and text "Hello".
        String[] parts = subtitleData.split("\r\n\r\n");
        for (int p = 0; p < parts.length; p++) {

            Log.i("PART:", parts[p]);
        }
        subtitles = new ArrayList<>();
        for (int p = 0; p < parts.length; p++) {

            try {
                SubtitleCue cue = new SubtitleCue();
                String[] lines = parts[p].split("\r\n");
                cue.index = Integer.parseInt(lines[0]);
                String[] times = lines[1].split("-->");

                // Fixed offsets read hours at 0-2, minutes at 3-5 and seconds at 6-8 of the
                // trimmed time; anything after the seconds is ignored.
                cue.startHour = Integer.parseInt(times[0].trim().substring(0, 2));
                cue.startMinute = Integer.parseInt(times[0].trim().substring(3, 5));
                cue.startSecond = Integer.parseInt(times[0].trim().substring(6, 8));

                cue.endHour = Integer.parseInt(times[1].trim().substring(0, 2));
                cue.endMinute = Integer.parseInt(times[1].trim().substring(3, 5));
                cue.endSecond = Integer.parseInt(times[1].trim().substring(6, 8));

                // Only the first text line of a block is kept.
                cue.text = lines[2].trim();

                subtitles.add(cue);
            } catch (Exception ex) {

                // A block that does not fit the layout throws, is logged and skipped, so one bad
                // block does not drop the rest.
                Log.i("Parse Error", "" + ex.getMessage());
            }

        }

    }

    private void saveResolution(String resolutionKey) {
        if (movieInfo != null) {
            SharedPreferences sp = this.getSharedPreferences("VideoResolution", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            // Stored per movie name under "resolution" plus the name; the default choice stores
            // null.
            editor.putString("resolution" + movieInfo.name, resolutionKey);
            editor.apply();
        }
        setAspectRatio(resolutionKey);
        updateVideoSize(videoWidth, videoHeight);
    }

    /**
     * Set the preferred aspect ratio
     */
    private void setAspectRatio(String resolutionKey) {
        if (resolutionKey == null) {
            aspectRatio = null;
        } else {
            String[] dimens = resolutionKey.split(":");
            // "16:9" gives 16 / 9 = 1.778; a key without a colon or with non-numeric parts throws
            // here.
            aspectRatio = Float.valueOf(dimens[0]) / Float.valueOf(dimens[1]);
        }
        // Kept so onPrepareOptionsMenu can check the matching menu item.
        this.resolutionKey = resolutionKey;
    }

    private Float aspectRatio;
    private String resolutionKey;

    /**
     * Handle pause event
     */
    @Override
    protected void onPause() {
        super.onPause();
        // a subtitle download still pending must not start playback behind the next screen;
        // onResume asks again
        VolleySingleton.getInstance().getRequestQueue().cancelAll(this);
        // The saved value is LibVLC's position as a fraction from 0 to 1, e.g. 0.25 after 30
        // minutes of a 2-hour video, keyed by "lsp_" plus MOVIE_ID (0 when absent); if anything
        // throws, including when no player was ever created, the exception is swallowed and
        // stopPlayback does not run.
        try {
            Log.i("-id", getIntent().getIntExtra("MOVIE_ID", 0) + "_");
            SharedPreferences sharedPref = getSharedPreferences("pref", MODE_APPEND);
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putFloat("lsp_" + getIntent().getIntExtra("MOVIE_ID", 0), mediaPlayer.getPosition()).apply();
            stopPlayback();
            eventListener = new PlayerEventListener(this);
        } catch (Exception ex) {

        }
    }

    /**
     * Stop video playback
     */
    private void stopPlayback() {

        // Guarded on libVlc, so a second call does nothing until startPlayback creates a new
        // instance.
        if (libVlc != null) {

            // The player is stopped and the views and callback detached before the player and LibVLC
            // itself are released.
            mediaPlayer.stop();
            final IVLCVout vlcVout = mediaPlayer.getVLCVout();
            vlcVout.removeCallback(this);
            vlcVout.detachViews();
            mediaPlayer.release();
            surfaceHolder = null;
            libVlc.release();
            libVlc = null;

            videoWidth = 0;
            videoHeight = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        String strSubtitleEnabled = MyApplication.session.getSetting("ENABLE_SUBTITLES").trim();
        // An empty value or exactly "FALSE" disables subtitles; any other value, even "false",
        // enables them.
        if (strSubtitleEnabled.length() == 0 || strSubtitleEnabled.equals("FALSE"))
            subtitlesEnabled = false;
        else
            subtitlesEnabled = true;

        movieUrl = getIntent().getStringExtra("MOVIE_URL");
        if (getIntent().getIntExtra("IS_RECORDING", 0) == 1)
            isRecording = true;
        if (subtitlesEnabled) {

            subtitleUrl = getIntent().getStringExtra("SUBTITLE_URL");
            Log.i("SUBTITLE", "" + subtitleUrl);

            // Playback starts from the download's callbacks, not here.
            fetchSubtitles(subtitleUrl);
        } else
            startPlayback();


    }

    /**
     * Start play video
     */
    private void startPlayback() {

        // When offline the message shows for 2000 ms and no playback is attempted; the retry
        // button runs this method again.
        if (!MyApplication.isNetworkConnected()) {
            channelNameText.setText("You are offline");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    channelNameText.setText("");
                }
            }, 2000);
        } else {
            // Tears down any earlier LibVLC first so only one instance and one player are live.
            stopPlayback();
            try {
                if (movieUrl.length() > 0) {
                }

                ArrayList<String> options = new ArrayList<String>();
                options.add("--aout=opensles");
                options.add("--audio-time-stretch"); // time stretching
                options.add("-vvv"); // verbosity
                libVlc = new LibVLC(this, options);

                mediaPlayer = new MediaPlayer(libVlc);
                mediaPlayer.setEventListener(eventListener);
                final Media media;
                // For recordings the String constructor takes the value as a file path; otherwise
                // it is parsed as a Uri.
                if (isRecording)
                    media = new Media(libVlc, movieUrl);
                else
                    media = new Media(libVlc, Uri.parse(movieUrl));
                final IVLCVout vlcVout = mediaPlayer.getVLCVout();

                // The surface is set and attached and this activity added as callback before play,
                // so video has a target and onNewLayout reaches this activity.
                vlcVout.setVideoView(videoSurface);
                surfaceHolder = videoSurface.getHolder();
                vlcVout.addCallback(this);
                vlcVout.attachViews();
                mediaPlayer.setMedia(media);
                media.release();
                mediaPlayer.play();

            } catch (Exception e) {

                // Any failure here is only logged.
                Log.i("Error", "" + e.getMessage());
            }
        }
    }

    /**
     * Check the menu item of the selected aspect ratio
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the item matching resolutionKey; a key outside these six leaves nothing checked.
        if (aspectRatio == null) {
            menu.findItem(R.id.resolution_default).setChecked(true);
        } else {
            if (resolutionKey.equals("3:2")) {
                menu.findItem(R.id.resolution_3_2).setChecked(true);
            } else if (resolutionKey.equals("4:3")) {
                menu.findItem(R.id.resolution_4_3).setChecked(true);
            } else if (resolutionKey.equals("5:4")) {
                menu.findItem(R.id.resolution_5_4).setChecked(true);
            } else if (resolutionKey.equals("16:9")) {
                menu.findItem(R.id.resolution_16_9).setChecked(true);
            } else if (resolutionKey.equals("16:10")) {
                menu.findItem(R.id.resolution_16_10).setChecked(true);
            } else if (resolutionKey.equals("17:9")) {
                menu.findItem(R.id.resolution_17_9).setChecked(true);
            }
        }


        return true;
    }

    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // A zero-sized layout is ignored and the current surface size is kept.
        if (width * height == 0)
            return;

        // store video size
        videoWidth = width;
        videoHeight = height;
        updateVideoSize(videoWidth, videoHeight);
    }

    /**
     * Listen player events
     */
    private class PlayerEventListener implements MediaPlayer.EventListener {
        private WeakReference<VlcVideoActivity> activityRef;

        /**
         * Per listener instance, so the saved position is applied on the first Playing event after
         * the activity starts or returns only.
         */
        private boolean resumePending = true;

        public PlayerEventListener(VlcVideoActivity activity) {
            activityRef = new WeakReference<VlcVideoActivity>(activity);
        }

        public void onPlayerEvent(MediaPlayer.Event event) {
            VlcVideoActivity activity = activityRef.get();

            switch (event.type) {
                case MediaPlayer.Event.Playing:
                    loadingBar.setVisibility(View.GONE);
                    playPauseIcon.setBackgroundResource(R.drawable.pause_button);
                    // Duration is in ms, so progress and setTime share units.
                    seekBar.setMax((int) mediaPlayer.getMedia().getDuration());
                    // resume from the last saved position once
                    if (resumePending) {
                        resumePending = false;
                        SharedPreferences sharedPref = getSharedPreferences("pref", MODE_APPEND);
                        float lastTime = sharedPref.getFloat("lsp_" + getIntent().getIntExtra("MOVIE_ID", 0), 0);
                        // Seeks to the fraction saved by onPause; with nothing saved it is 0, the
                        // start.
                        mediaPlayer.setPosition(lastTime);
                    }
                    break;
                case MediaPlayer.Event.Paused:
                    playPauseIcon.setImageResource(android.R.color.transparent);
                    playPauseIcon.setBackgroundResource(R.drawable.play_button);
                    break;
                case MediaPlayer.Event.Stopped:
                    playPauseIcon.setImageResource(android.R.color.transparent);
                    playPauseIcon.setBackgroundResource(R.drawable.play_button);
                    break;
                case MediaPlayer.Event.EndReached:
                    // Reaching the end closes the player screen.
                    activity.finish();
                    break;
                case MediaPlayer.Event.TimeChanged:

                    seekBar.setProgress((int) mediaPlayer.getTime());

                    long position = mediaPlayer.getTime();
                    long sec = 0, min = 0, hour = 0;
                    String currentTime = null;
                    // Splits the time into unpadded fields: 3725000 ms gives 3725 s, then 62 min 5
                    // s, then 1 h 2 min, shown as "1:2:5"; up to 1000 ms shows "0:0:0" and leaves
                    // all fields 0.
                    if (position > 1000) {
                        sec = position / 1000;
                        if (sec > 59) {
                            min = sec / 60;
                            sec = sec - min * 60;

                            if (min > 59) {
                                hour = min / 60;
                                min = min - hour * 60;
                                currentTime = hour + ":" + min + ":" + sec;
                            } else {
                                currentTime = "0:" + min + ":" + sec;
                            }

                        } else {
                            currentTime = "0:0:" + sec;
                        }
                    } else {
                        currentTime = "0:0:0";
                    }

                    if (subtitlesEnabled) {

                        // Uses the fields just computed, so a cue is matched by the second it
                        // starts; its end time is not checked and the text stays until the next
                        // cue starts.
                        SubtitleCue cue = findSubtitle((int) hour, (int) min, (int) sec);
                        if (cue != null) {

                            Log.i("Subtitle", "" + cue.text);
                            subtitleText.setText("" + cue.text);
                        }
                    }
                    // Same split for the total: 5400000 ms gives 5400 s, 90 min, 1 h, so "1:30:0".
                    long durationMili = mediaPlayer.getMedia().getDuration();
                    long durationSec = durationMili / 1000;
                    long durationMin = durationSec / 60;
                    long durationHr = durationMin / 60;
                    durationSec = durationSec - durationMin * 60;
                    durationMin = durationMin - durationHr * 60;

                    timeText.setText(currentTime + " / " + durationHr + ":" + durationMin + ":" + durationSec);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onEvent(VLCEvent event) {
            // Every event is cast to MediaPlayer.Event, since this listener is only registered on
            // the MediaPlayer.
            this.onPlayerEvent((MediaPlayer.Event) event);
        }

    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Remote media keys reuse the on-screen buttons through performClick so they share one
        // handler; true is returned for every key, so no key-up goes on to the default handling.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                playPauseButton.performClick();
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                forwardButton.performClick();
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                backwardButton.performClick();
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onHardwareAccelerationError(IVLCVout vlcVout) {

    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }
}
