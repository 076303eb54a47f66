/*
 * Full-screen player for live channels. onCreate wires the views, the two side lists and the
 * number-entry timer. onResume loads the channel list from MyApplication.session, chosen by the
 * intent's MODE and CATEGORY_ID extras, and starts playback. playChannel tears down any LibVLC
 * instance through releasePlayer and builds a fresh one for every stream. Remote keys in onKeyUp
 * step channels, change volume, drive the side panel and collect typed numbers, all sharing
 * currentIndex, previousIndex, selectedChannelPos, categoryPos and sidePanelOpen.
 * PlayerEventListener turns player events into spinner changes and delayed replays. onPause
 * releases the player and onResume starts it again.
 */
package com.jalroza.fivestar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.jalroza.sstt.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.VLCEvent;

public class VideoActivity extends Activity implements View.OnClickListener,View.OnLongClickListener,IVLCVout.Callback {

    private LinearLayoutManager channelLayoutManager;
    private LinearLayoutManager categoryLayoutManager;
    private RecyclerView channelList;
    private RecyclerView categoryList;
    private ImageView backButton;
    private ImageView reloadButton;
    private ImageView favoriteButton;
    private CategoryDatabase favorites;
    private ChannelAdapter channelAdapter;
    private CategoryAdapter categoryAdapter;
    private LinearLayout listHolder;
    private FrameLayout rootLayout;
    private VolleySingleton requestManager;
    private ImageLoader imageLoader;
    private String currentUrl;
    private NetworkImageView channelImage;
    private TextView channelNameText;
    private TextView channelNumText;
    private LinearLayout infoBar;
    private LinearLayout pressHolder;
    private ProgressBar progressBar;
    private TextView pressText;
    private TextView titleText;
    private Handler pressHandler;
    private Handler mainHandler = new Handler();
    private Handler delayHandler = new Handler();
    private Runnable pressRunnable;
    private List<Channel> channels;
    private List<Category> categories;
    /**
     * Position in channels of the stream being played. Every switch first copies it into
     * previousIndex, which the 0 key uses to jump back.
     */
    private int currentIndex;
    /**
     * Cursor in the side channel list. While the panel is open it moves on its own, apart from
     * currentIndex, and DPAD_CENTER plays whatever it points at.
     */
    private int selectedChannelPos = 0;
    private int previousIndex;
    private Float aspectRatio;
    private Channel currentChannel;
    private String aspectRatioSetting;
    private Boolean online = false;
    private TextView elapsedText;
    private Handler elapsedHandler;
    private ImageView optionsButton;
    ServerUrls serverUrls = new ServerUrls();
    private boolean isLoading = false;
    /**
     * playChannel counts repeated calls for the same channel id against this limit; the call that
     * brings the count to exactly this value is refused with a toast. A Playing event resets it.
     */
    private int maxRetries = 5;
    private boolean sidePanelOpen = false;
    /**
     * Row of the category whose channels are loaded. categoryPos below is the cursor the keys
     * move; a row click sets both.
     */
    private int selectedCategory = 0;
    private int categoryPos = 0;
    /**
     * Pane of the side list that has the focus:
     * 0 = channels, 1 = categories
     */
    private int focusedPane = 0;
    /**
     * Taken from the MODE extra in onCreate. Only 0 loads categories and channels; any other value
     * makes onResume just log MOVIE_URL.
     */
    int mode = 0;

    /*** VLC ***/
    private SurfaceView videoSurface;
    private SurfaceHolder surfaceHolder;
    private LibVLC libVlc;
    private int videoWidth;
    private int videoHeight;
    private MediaPlayer mediaPlayer = null;

    /**
     * Digits typed on the remote. appendDigit caps it at five characters, and pressRunnable parses
     * it two seconds after the last key.
     */
    private String digitBuffer = "";
    private boolean wasPaused = false;
    /**
     * Each run adds one second and reposts itself while elapsedHandler is non-null. The counter is
     * raised before formatting, with no zero padding: 3724 becomes 3725, giving mins 62, hours 1,
     * seconds 3725 - 3720 = 5, so the text is "1:2:5".
     */
    private Runnable elapsedTimer = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            int mins = elapsedSeconds / 60;
            int hours = mins / 60;
            int seconds = elapsedSeconds - (mins * 60);
            elapsedText.setText(hours + ":" + (mins - (hours * 60)) + ":" + seconds);
            if (elapsedHandler != null) {
                elapsedHandler.postDelayed(this, 1000);
            }
        }
    };
    private int elapsedSeconds = 0;
    private String savedAspectRatio = "";
    /**
     * lastChannelId starts at -1 so the first playChannel call resets retryCount, unless a
     * channel's id is itself -1.
     */
    int retryCount = 0;
    int lastChannelId = -1;
    boolean hasError = false;
    /**
     * Built once and attached to every MediaPlayer that playChannel creates, so replacing the
     * player keeps the same listener.
     */
    private MediaPlayer.EventListener playerEventListener = new PlayerEventListener(this);
    /**
     * When true, the error handler in PlayerEventListener schedules no replay.
     */
    boolean autoRetryDisabled = false;
    @Override
    public void onClick(View view) {
        if (view == backButton) {
            // The back button has no action here.
        } else if (view == reloadButton) {
            playChannel(channels.get(currentIndex));
        } else if(view==favoriteButton){
            // Favorites here and on long-press in the channel list share one store, so the
            // favorites screen shows both. The icon swap follows the session's answer.
            if(currentChannel!=null){
                if(!MyApplication.session.isFavorite(currentChannel.id)){
                    Log.i("insert favorite",""+MyApplication.session.addFavorite(currentChannel.id));
                    Toast.makeText(VideoActivity.this,R.string.added_to_favorites,Toast.LENGTH_LONG).show();
                    favoriteButton.setImageResource(R.drawable.ic_favorite_2);
                }else{
                    MyApplication.session.removeFavorite(currentChannel.id);
                    Toast.makeText(VideoActivity.this,R.string.removed_to_favorites,Toast.LENGTH_LONG).show();
                    favoriteButton.setImageResource(R.drawable.ic_favorites);
                }
            }
        } else if (view == rootLayout) {
            toggleListPanel();
        }else if(view==optionsButton){
            openOptionsMenu();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // re-apply changes to resize the video
        applyVideoSize(videoWidth, videoHeight);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video);
        super.onCreate(savedInstanceState);
        // Keeps the display on. A dim wake lock is also acquired below for the same purpose.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        channels = new ArrayList<Channel>();
        online = MyApplication.isNetworkConnected();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        wakeLock.acquire();

        videoSurface = (SurfaceView) findViewById(R.id.surface);
        surfaceHolder = videoSurface.getHolder();
        progressBar = (ProgressBar) findViewById(R.id.videoProgressBar);
        titleText=(TextView) findViewById(R.id.txt_channel_name);
        channelLayoutManager = new LinearLayoutManager(this);
        categoryLayoutManager = new LinearLayoutManager(this);
        channelList = (RecyclerView) findViewById(R.id.rv_channels);
        channelList.setLayoutManager(channelLayoutManager);
        channelAdapter = new ChannelAdapter();
        channelList.setAdapter(channelAdapter);
        channelList.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View view, MotionEvent event) {
                // Only pointer-class sources such as a mouse wheel scroll the list. A negative
                // vertical axis scrolls 50 px down, otherwise 50 px up. Returning true consumes
                // every generic motion event, including ones from other sources.
                if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                    // process the scroll wheel movement...
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_SCROLL:
                            if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f){
                                channelList.scrollBy(0,50);
                            }else {
                                channelList.scrollBy(0, -50);
                            }
                            break;
                    }
                }
                return true;
            }
        });
        categories = new ArrayList<>();
        // Categories are loaded only in mode 0; in any other mode the list stays empty and the
        // category panel shows no rows.
        mode = getIntent().getIntExtra("MODE", 0);
        if (mode == 0) {
            categories = MyApplication.session.getCategories();
        }
        categoryList = (RecyclerView) findViewById(R.id.rv_categories);
        categoryList.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);
        listHolder = (LinearLayout) findViewById(R.id.list_holder);
        // Links the two lists so D-pad left and right can move focus between them.
        channelList.setNextFocusLeftId(R.id.rv_categories);
        categoryList.setNextFocusRightId(R.id.rv_channels);
        categoryList.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View view, MotionEvent event) {
                if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
                    // process the scroll wheel movement...
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_SCROLL:
                            if (event.getAxisValue(MotionEvent.AXIS_VSCROLL) < 0.0f){
                                categoryList.scrollBy(0,50);
                            }else {
                                categoryList.scrollBy(0, -50);
                            }
                            break;
                    }
                }
                return true;
            }
        });
        rootLayout = (FrameLayout) findViewById(R.id.root);
        rootLayout.setOnClickListener(this);
        rootLayout.setOnLongClickListener(this);
        favorites = new CategoryDatabase(this);
        infoBar = (LinearLayout) findViewById(R.id.info_bar);
        channelImage = (NetworkImageView) findViewById(R.id.img_channel);
        channelNameText = (TextView) findViewById(R.id.txt_channel);
        channelNumText = (TextView) findViewById(R.id.txt_channel_num);
        pressHolder = (LinearLayout) findViewById(R.id.press_holder);
        pressText = (TextView) findViewById(R.id.txt_press_holder);
        pressHandler = new Handler();
        // Commits a typed number. For example, a buffer of "12" with 12 or more channels saves
        // currentIndex into previousIndex, sets it to 11 and plays channels.get(11). Zero, or a
        // number past the list size, is ignored but still clears the buffer and hides the overlay.
        // If parsing or playback throws, the catch only logs, so the buffer and overlay stay as
        // they are.
        pressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    int index = Integer.parseInt(digitBuffer);
                    if (index > 0) {
                        if (index <= channels.size()) {
                            previousIndex = currentIndex;
                            currentIndex = index - 1;
                            playChannel(channels.get(index - 1));
                        }
                    }
                    digitBuffer = "";
                    pressHolder.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.i("Press Exception", e.getMessage());

                }
            }
        };
        requestManager = VolleySingleton.getInstance();
        imageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_player, menu);
        return true;
    }

    @Override
    public void onHardwareAccelerationError(IVLCVout ivlcVout) {

    }

    PowerManager.WakeLock wakeLock;

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // All remote handling runs on key-up. KEYCODE_GUIDE is skipped entirely. Every branch then
        // falls through to super, except BACK with the panel open, which returns true so the panel
        // closes instead of the activity.
        Log.e("Key","Key down, code "+event.getKeyCode());
        if (event.getKeyCode() != KeyEvent.KEYCODE_GUIDE) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && mediaPlayer != null) {
                // Toggles the current player; the key does nothing until playChannel has created
                // mediaPlayer.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.play();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // With the panel open, moves focus to the channel list and scrolls to the playing
                // row. Focus is requested 400 ms later so the row view exists after the scroll
                // lays it out. With the panel closed, raises music volume by one step and shows
                // the system volume UI.
                if (sidePanelOpen) {
                    categoryList.clearFocus();
                    channelList.requestFocus();
                    focusedPane = 0;
                    channelLayoutManager.scrollToPosition(currentIndex);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View row = channelLayoutManager.findViewByPosition(currentIndex);
                            if (row != null) row.requestFocus();
                        }
                    }, 400);
                } else {
                    AudioManager am =
                            (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int amStreamMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    Log.i("VOLUME", "" + amStreamMusicVolume);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, amStreamMusicVolume + 1, AudioManager.FLAG_SHOW_UI);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) {
                // PAGE_UP pages the focused list forward through the scroll*Down methods, and
                // PAGE_DOWN pages it back through scroll*Up. Both do nothing while the panel is
                // closed.
                if (sidePanelOpen) {
                    if (focusedPane == 0) {
                        scrollChannelsDown();
                    }
                    if (focusedPane == 1) {
                        scrollCategoriesDown();
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN) {
                if (sidePanelOpen) {
                    if (focusedPane == 0) {
                        scrollChannelsUp();
                    }
                    if (focusedPane == 1) {
                        scrollCategoriesUp();
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // The mirror of DPAD_RIGHT: focus goes to the category list at selectedCategory,
                // or, with the panel closed, music volume drops by one step.
                if (sidePanelOpen) {
                    channelList.clearFocus();
                    categoryList.requestFocus();
                    focusedPane = 1;
                    categoryLayoutManager.scrollToPosition(selectedCategory);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View row = categoryLayoutManager.findViewByPosition(selectedCategory);
                            if (row != null) row.requestFocus();
                        }
                    }, 400);
                } else {
                    AudioManager am =
                            (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    int amStreamMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    Log.i("VOLUME", "" + amStreamMusicVolume);
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, amStreamMusicVolume - 1, AudioManager.FLAG_SHOW_UI);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                // With the panel open, moves only the cursor of whichever list holds focus. With
                // it closed, down steps to the previous channel and up, below, to the next.
                if (sidePanelOpen) {
                    if (channelList.hasFocus()) {
                        nextChannel();
                    }
                    if (categoryList.hasFocus()) {
                        nextCategory();
                    }

                } else {
                    previousChannel();
                }

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if (sidePanelOpen) {
                    if (channelList.hasFocus()) {
                        previousChannel();
                    }
                    if (categoryList.hasFocus()) {
                        previousCategory();
                    }
                } else {
                    nextChannel();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
                // With the panel open and the channel list focused, plays the cursor row and
                // records the old index in previousIndex. With the panel closed, scrolls to the
                // playing channel, focuses its row after 400 ms and opens the panel.
                if (sidePanelOpen) {
                    if (channelList.hasFocus() && selectedChannelPos < channels.size()) {
                        previousIndex = currentIndex;
                        currentIndex = selectedChannelPos;
                        playChannel(channels.get(selectedChannelPos));
                    }
                } else {
                    channelLayoutManager.scrollToPosition(currentIndex);
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View row = channelLayoutManager.findViewByPosition(currentIndex);
                            if (row != null) row.requestFocus();
                        }
                    }, 400);
                    toggleListPanel();
                }
            }else if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
                if(sidePanelOpen){
                    toggleListPanel();
                    return true;
                }
            }else if (event.getKeyCode() == KeyEvent.KEYCODE_INFO) {
                // The info bar toggles only while the side panel is closed.
                if(!sidePanelOpen) {
                    if (infoBar.getVisibility() == View.GONE) {
                        infoBar.setVisibility(View.VISIBLE);
                    } else {
                        infoBar.setVisibility(View.GONE);
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEMICOLON) {
                Intent intent = new Intent(this,RecordingsActivity.class);
                startActivity(intent);
            }else if (event.getKeyCode() == KeyEvent.KEYCODE_0) {
                // With no number entry in progress, 0 jumps back to previousIndex. previousIndex
                // itself is left unchanged, so a second press replays the same channel rather than
                // toggling back. During entry, 0 is appended, so it can appear inside a number
                // such as "10" but never starts one.
                if (pressHolder.getVisibility() == View.GONE) {
                    // a category's list, loaded since, may be empty
                    if (previousIndex < channels.size()) {
                        currentIndex = previousIndex;
                        playChannel(channels.get(previousIndex));
                    }
                } else {
                    appendDigit(0);
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_1) {
                appendDigit(1);

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_2) {
                appendDigit(2);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_3) {
                appendDigit(3);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_4) {
                appendDigit(4);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_5) {
                appendDigit(5);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_6) {
                appendDigit(6);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_7) {
                appendDigit(7);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_8) {
                appendDigit(8);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_9) {
                appendDigit(9);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onLongClick(View view) {
        if(view==rootLayout){
            openOptionsMenu();
        }
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onNewLayout(IVLCVout ivlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        if (width * height == 0)
            return;

        // store video size
        videoWidth = width;
        videoHeight = height;
        // a ratio picked from the menu for this channel comes before the saved one
        if (aspectRatio != null) applyVideoSize(videoWidth, videoHeight);
        else applyAspectRatio(savedAspectRatio);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.resolution_default:
                saveResolution(null);
                break;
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
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // a replay posted after a stream error must not build a player behind the next screen, nor
        // may a late message answer show on a closed screen; onResume plays and asks again
        mainHandler.removeCallbacksAndMessages(null);
        requestManager.getRequestQueue().cancelAll(this);
        releasePlayer();
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if(aspectRatio==null){
            menu.findItem(R.id.resolution_default).setChecked(true);
        }else{
            if(aspectRatioSetting.equals("3:2")){
               menu.findItem(R.id.resolution_3_2).setChecked(true);
            }else if(aspectRatioSetting.equals("4:3")){
                menu.findItem(R.id.resolution_4_3).setChecked(true);
            }else if(aspectRatioSetting.equals("5:4")){
                menu.findItem(R.id.resolution_5_4).setChecked(true);
            }else if(aspectRatioSetting.equals("16:9")){
                menu.findItem(R.id.resolution_16_9).setChecked(true);
            }else if(aspectRatioSetting.equals("16:10")){
                menu.findItem(R.id.resolution_16_10).setChecked(true);
            }else if(aspectRatioSetting.equals("17:9")){
                menu.findItem(R.id.resolution_17_9).setChecked(true);
            }
        }
        return true;
    }
    @Override
    protected void onResume() {
        // The ratio comes from the session's "ar" setting and falls back to "16:9" when it is
        // missing or blank.
        super.onResume();
        savedAspectRatio = MyApplication.session.getSetting("ar");
        if(savedAspectRatio==null || savedAspectRatio.trim().length()==0){
            savedAspectRatio = "16:9";
        }
        applyAspectRatio(savedAspectRatio);
        if (mode == 0) {
            // An empty channel list marks the first resume. CATEGORY_ID picks the list: -2 is
            // favorites, -1 is all channels, and any other value is that category, whose row also
            // becomes the selected category. Later resumes just replay currentIndex.
            if (channels.size() == 0) {
                int categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
                if (categoryId != -1) {
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).id == categoryId) {
                            selectedCategory = i;
                            categoryPos = i;
                            break;
                        }
                    }
                }
                switch (categoryId) {
                    case -2:
                        channels = MyApplication.session.getFavoriteChannels();
                        break;
                    case -1:
                        channels = MyApplication.session.getAllChannels();
                        break;
                    default:
                        channels = MyApplication.session.getChannelsByCategory(categoryId);
                        break;
                }
                // CHANNEL_ID is used as a position in the loaded list, not as a channel id. This
                // local shadows the field, which is then set explicitly on the next lines.
                int selectedChannelPos = getIntent().getIntExtra("CHANNEL_ID", 0);
                // An empty list (no favorites, say) has nothing to play.
                if (channels.size() > 0) {
                    currentChannel = channels.get(selectedChannelPos);
                    this.selectedChannelPos = selectedChannelPos;
                    previousIndex = currentIndex;
                    currentIndex = selectedChannelPos;
                    playChannel(currentChannel);
                    channelList.scrollToPosition(this.selectedChannelPos);
                }
            } else {
                playChannel(channels.get(currentIndex));
            }

        } else {
           Log.i("URL MOVIE", getIntent().getStringExtra("MOVIE_URL"));
        }
        // Gives focus back to the root layout so neither side list holds it after resuming.
        rootLayout.requestFocus();
        checkOsdMessage();
    }

    /**
     * Asks the API for a pending operator message and shows it over the player, once at a time.
     */
    private void checkOsdMessage() {
        String mac = MyApplication.getStoredMacAddress();
        if (mac == null || mac.equals("02:00:00:00:00:00")) {
            mac = MyApplication.getMacAddress2("wlan0");
        }
        String url = serverUrls.getApiUrl() + "?mode=osd&code=" + AccountInfo.getInstance().code
                + "&code_id=" + AccountInfo.getInstance().codeId
                + "&sn=" + MyApplication.getSerialNumber() + "&mac=" + mac;
        requestManager.getRequestQueue().add(new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String message = new JSONObject(response).getString("message");
                    if (message.length() > 0 && !MyApplication.osdMessageShowing) {
                        MyApplication.osdMessageShowing = true;
                        OsdMessageDialog dialog = new OsdMessageDialog();
                        dialog.message = message;
                        // Only OK clears osdMessageShowing, so Back must not close the message.
                        dialog.setCancelable(false);
                        dialog.show(getFragmentManager(), "osd");
                    }
                } catch (JSONException e) {
                    Log.i("OSD", "" + e.getMessage());
                }
            }
        }, null)).setTag(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
      }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wakeLock.release();
    }

    private void appendDigit(int num) {
        // Accepts at most five digits. Each digit cancels the pending commit and reschedules it
        // for two seconds later, so pressing 1 and then 5 within that window plays channel 15.
        if (digitBuffer.length() != 5) {
            pressHolder.setVisibility(View.VISIBLE);
            digitBuffer += num;
            pressText.setText(digitBuffer);
            pressHandler.removeCallbacks(pressRunnable);
            pressHandler.postDelayed(pressRunnable, 2000);
        }
    }

    /**
     * The cursor always advances, stopping at the last row. Only with the panel closed does the
     * playing channel also advance, with no wrap past the end.
     */
    private void nextChannel() {
        if (selectedChannelPos < channels.size() - 1) {
            selectedChannelPos++;
        }
        if (!sidePanelOpen) {
            if (currentIndex < channels.size() - 1) {
                previousIndex = currentIndex;
                currentIndex++;
                playChannel(channels.get(currentIndex));
            }
        }
    }

    /**
     * Moves only the category cursor. Nothing scrolls or loads here; channels change only when a
     * category row is clicked.
     */
    private void nextCategory() {
        if (categoryPos < categories.size() - 1) {
            categoryPos++;
        }

    }

    private void previousCategory() {
        if (categoryPos > 0) {
            categoryPos--;
        }

    }

    /**
     * Retry accounting by channel id. A new id, or the stream starting to play, resets the count,
     * while each repeat adds one. With maxRetries 5, the fifth consecutive repeat without a Playing
     * event is refused; the count keeps rising afterwards, so a sixth repeat plays again.
     */
    private void playChannel(Channel ch) {
        if(lastChannelId==ch.id){
            retryCount++;
            if (retryCount == maxRetries) {
                Toast.makeText(this, "Can't play this channel", Toast.LENGTH_SHORT).show();
                return;
            }
        }else{
            retryCount = 0;
            lastChannelId = ch.id;
        }
        Log.i("------------2",""+currentIndex);

        // Offline, only a message is shown for two seconds; the existing player is left running
        // and no new stream is opened.
        if(!MyApplication.isNetworkConnected()){
            titleText.setText("You are offline");
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleText.setText("");
                }
            },2000);
        }else {
            showChannelInfo(ch);
            // the ratio picked from the menu for this channel, if any
            parseAspectRatio(getSharedPreferences("VideoResolution", Context.MODE_PRIVATE).getString("resolution" + ch.name, null));
            currentUrl = ch.streamUrl;
            Log.i("STREAM", "" + currentUrl);
            setTitle(ch.name);
            titleText.setText(ch.name);
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleText.setText("");
                }
            },2000);
            // The old player is released before a new one is built, so at most one LibVLC instance
            // exists. The options select the OpenSL ES audio output, enable audio time stretching
            // and raise log verbosity.
            releasePlayer();
            try {
                ArrayList<String> options = new ArrayList<String>();
                options.add("--aout=opensles");
                options.add("--audio-time-stretch"); // time stretching
                options.add("-vvv"); // verbosity
                libVlc = new LibVLC(this, options);
                // The same AccountInfo user agent string is passed as both the application name
                // and the HTTP user agent.
                libVlc.setUserAgent(AccountInfo.getInstance().userAgent, AccountInfo.getInstance().userAgent);
                mediaPlayer = new MediaPlayer(libVlc);
                mediaPlayer.setEventListener(playerEventListener);
                final  IVLCVout vout = mediaPlayer.getVLCVout();
                // Binding the output to the surface and registering this activity as callback is
                // what makes onNewLayout receive the stream's size.
                vout.setVideoView(videoSurface);
                surfaceHolder = videoSurface.getHolder();
                vout.addCallback(this);
                vout.attachViews();
                Media m = new Media(libVlc, Uri.parse(currentUrl));
                mediaPlayer.setMedia(m);
                m.release();
                mediaPlayer.play();
            } catch (Exception e) {
                Log.i("Error", e.getMessage());
                Toast.makeText(this, "Error creating player!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Mirror of nextChannel. The cursor never goes below 0, and with the panel closed playback
     * steps down, stopping at the first channel.
     */
    private void previousChannel() {
        if (selectedChannelPos > 0) {
            selectedChannelPos--;
        }

        if (!sidePanelOpen) {
            if (currentIndex > 0) {
                previousIndex = currentIndex;
                currentIndex--;
                playChannel(channels.get(currentIndex));
            }
        }
    }

    /**
     * Records the channel as currentChannel and shows its icon, name and 1-based number, taken
     * from indexOf and so from the first equal entry. Five seconds later a new Handler hides the
     * bar, clears the image and name, and puts focus back on the root layout.
     */
    private void showChannelInfo(Channel channel) {
        currentChannel = channel;
        infoBar.setVisibility(View.VISIBLE);
        channelImage.setImageUrl(channel.icon, VolleySingleton.getInstance().getImageLoader());
        channelNameText.setText(channel.name);
        channelNumText.setText(channels.indexOf(channel) + 1 + "");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                infoBar.setVisibility(View.GONE);
                channelImage.setImageResource(android.R.color.transparent);
                channelNameText.setText("");
                rootLayout.requestFocus();
            }
        }, 5000);
    }

    /**
     * Turns "W:H" into a float and also records the raw string for the menu. For example, "16:9"
     * gives 16 / 9 ≈ 1.778, and null gives a null ratio. A non-null value must contain a colon
     * with a number on each side.
     */
    private void parseAspectRatio(String value) {
        float numerator, denominator;
        if (value == null) {
            aspectRatio = null;
        } else {
            String[] parts = value.split(":");
            numerator = Float.valueOf(parts[0]);
            denominator = Float.valueOf(parts[1]);
            aspectRatio = numerator / denominator;
        }
        aspectRatioSetting = value;
    }

    /**
     * Pages back by the count of fully visible rows, measured as last minus first. With rows 3 to
     * 10 visible, the page is 7; a cursor at 5 gives -2, which clamps to 0. Focus is requested 300
     * ms later so the smooth scroll can lay out the target row first.
     */
    private void scrollChannelsUp() {
        int visibleCount = channelLayoutManager.findLastCompletelyVisibleItemPosition() - channelLayoutManager.findFirstCompletelyVisibleItemPosition();
        int next = selectedChannelPos - visibleCount;
        if (next >= 0) {
            selectedChannelPos = next;
        } else {
            selectedChannelPos = 0;
        }
        channelList.smoothScrollToPosition(selectedChannelPos);
        Log.i("CurrentSelected", "" + next);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View row = channelLayoutManager.findViewByPosition(selectedChannelPos);
                if (row != null) row.requestFocus();
            }
        }, 300);
    }

    /**
     * Pages forward by the same measure. With a page of 7 and the cursor at 5, the target is 12;
     * with only 10 channels it clamps to the last index, 9.
     */
    private void scrollChannelsDown() {
        int visibleCount = channelLayoutManager.findLastCompletelyVisibleItemPosition() - channelLayoutManager.findFirstCompletelyVisibleItemPosition();
        int next = visibleCount + selectedChannelPos;
        if (next < channels.size()) {
            selectedChannelPos = next;
        } else {
            selectedChannelPos = channels.size() - 1;
        }
        channelList.smoothScrollToPosition(selectedChannelPos);
        Log.i("CurrentSelected", "" + next);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View row = channelLayoutManager.findViewByPosition(selectedChannelPos);
                if (row != null) row.requestFocus();
            }
        }, 300);
    }

    /**
     * Same paging as scrollChannelsUp, applied to categoryPos, with a 400 ms focus delay.
     */
    private void scrollCategoriesUp() {
        int visibleCount = categoryLayoutManager.findLastCompletelyVisibleItemPosition() - categoryLayoutManager.findFirstCompletelyVisibleItemPosition();
        int next = categoryPos - visibleCount;
        if (next >= 0) {
            categoryPos = next;
        } else {
            categoryPos = 0;
        }
        categoryList.smoothScrollToPosition(categoryPos);
        Log.i("CurrentSelected", "" + next);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View row = categoryLayoutManager.findViewByPosition(categoryPos);
                if (row != null) row.requestFocus();
            }
        }, 400);
    }

    /**
     * Same paging as scrollChannelsDown, clamped to the last category, with a 400 ms focus delay.
     */
    private void scrollCategoriesDown() {
        int visibleCount = categoryLayoutManager.findLastCompletelyVisibleItemPosition() - categoryLayoutManager.findFirstCompletelyVisibleItemPosition();
        int next = visibleCount + categoryPos;
        if (next < categories.size()) {
            categoryPos = next;
        } else {
            categoryPos = categories.size() - 1;
        }
        categoryList.smoothScrollToPosition(categoryPos);
        Log.i("CurrentSelected", "" + next);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View row = categoryLayoutManager.findViewByPosition(categoryPos);
                if (row != null) row.requestFocus();
            }
        }, 400);
    }

    /**
     * sidePanelOpen must always match the visibility of listHolder, because the key handling
     * branches on the flag rather than on the view.
     */
    private void toggleListPanel() {
        if (sidePanelOpen) {
            listHolder.setVisibility(View.GONE);
            sidePanelOpen = false;
        } else {
            listHolder.setVisibility(View.VISIBLE);
            sidePanelOpen = true;
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {
    }

    /**
     * Reads the activity's channels field directly. When that field is reassigned,
     * notifyDataSetChanged is needed, and the category click does that. A null list counts as zero
     * rows.
     */
    public class ChannelAdapter extends RecyclerView.Adapter {

        public ChannelViewHolder createChannelHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.channels_side_list_item, parent, false);


            return new ChannelViewHolder(itemView);
        }

        public void bindChannelHolder(ChannelViewHolder holder, int pos) {
            holder.bindChannel(channels.get(pos), pos);
        }


        @Override
        public int getItemCount() {
            return channels == null ? 0 : channels.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChannelHolder((ChannelViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createChannelHolder(parent, viewType);
        }

        /**
         * Remembers the bound channel and position so a click can make that row the playing
         * channel. A long press asks for confirmation before adding it to, or removing it from,
         * the favorites; the negative button does nothing.
         */
        public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView nameText;
            public Channel channel;
            public int position = 0;
            public ImageView favoriteIcon;

            public ChannelViewHolder(View v) {
                super(v);
                favoriteIcon = (ImageView) v.findViewById(R.id.img_favorite);
                nameText = (TextView) v.findViewById(R.id.txt_channel_name);
                LinearLayout item = (LinearLayout) v.findViewById(R.id.root);
                item.setOnClickListener(this);
                item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if(!favorites.isFavorite(channel.id)){
                            DialogUtil.showConfirm(VideoActivity.this, "Add To Favorites", "Add this channel to favorites?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The heart icon is updated in place after the store changes,
                                    // without rebinding the row.
                                    favorites.addFavorite(channel.id);
                                    favoriteIcon.setVisibility(View.VISIBLE);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }else{
                            DialogUtil.showConfirm(VideoActivity.this, "Delete From Favorites", "Delete this channel from favorites?", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    favorites.removeFavorite(channel.id);
                                    favoriteIcon.setVisibility(View.GONE);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }
                        return true;
                    }
                });
            }

            /**
             * Called on every rebind, so the recycled row's position, channel and favorite icon
             * are replaced together.
             */
            public void bindChannel(Channel ch, int pos) {
                this.position = pos;
                this.channel = ch;
                nameText.setText("" + ch.name);
                if (favorites.isFavorite(ch.id)) {
                    favoriteIcon.setVisibility(View.VISIBLE);
                } else {
                    favoriteIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View view) {
                previousIndex = currentIndex;
                currentIndex = position;
                selectedChannelPos = position;
                Log.i("------------1",""+currentIndex);
                playChannel(channel);
            }
        }
    }

    public class CategoryAdapter extends RecyclerView.Adapter {

        public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.categories_side_list_item, parent, false);
            return new CategoryViewHolder(itemView);
        }

        public void bindCategoryHolder(CategoryViewHolder holder, int pos) {
            holder.bindCategory(categories.get(pos), pos);
        }


        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCategoryHolder((CategoryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCategoryHolder(parent, viewType);
        }

        /**
         * Holds the bound category and position for its click handler.
         */
        public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView nameText;
            public Category category;
            public int position = 0;

            public CategoryViewHolder(View v) {
                super(v);
                nameText = (TextView) v.findViewById(R.id.txt_channel_name);
                LinearLayout item = (LinearLayout) v.findViewById(R.id.root);
                item.setOnClickListener(this);
            }

            public void bindCategory(Category cat, int pos) {
                this.position = pos;
                this.category = cat;
                nameText.setText("" + cat.name);
            }

            @Override
            public void onClick(View view) {
                channels = MyApplication.session.getChannelsByCategory(category.id);
                currentIndex = 0;
                previousIndex = 0;
                selectedChannelPos = 0;
                channelAdapter.notifyDataSetChanged();
                selectedCategory = position;
                MyApplication.selectedCategoryId = category.id;
                categoryPos = position;
            }
        }
    }

    /*** VLC PART ***/

    private void applyVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        // Returns early for a video area of 0 or 1, or when either surface field is null.
        if (videoWidth * videoHeight <= 1 || surfaceHolder == null || videoSurface == null)
            return;
        int w;
        int h;
        w = getWindow().getDecorView().getWidth();
        h = getWindow().getDecorView().getHeight();
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;

        }
        // the ratio picked from the menu, else the video's own
        float videoAR = aspectRatio != null ? aspectRatio : (float) videoWidth / (float) videoHeight;
        float screenAR = (float) w / (float) h;
        if (screenAR < videoAR) {
            h = (int) (w / videoAR);
        } else {
            w = (int) (h * videoAR);
        }
        // force surface buffer size
        surfaceHolder.setFixedSize(videoWidth, videoHeight);
        // set display size
        ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        videoSurface.setLayoutParams(lp);
        videoSurface.invalidate();
    }

    /**
     * Does nothing when no LibVLC instance exists. It stops playback, unregisters the callback and
     * detaches the views before releasing the player and the library. surfaceHolder is set to null
     * here, and both sizing methods return early until playChannel binds the surface again.
     */
    private void releasePlayer() {
        if (libVlc == null)
            return;
        mediaPlayer.stop();
        final IVLCVout vout = mediaPlayer.getVLCVout();
        vout.removeCallback(this);
        vout.detachViews();
        mediaPlayer.release();
        surfaceHolder = null;
        libVlc.release();
        libVlc = null;
        videoWidth = 0;
        videoHeight = 0;
    }

    /**
     * Maps player events to UI changes. The weak reference is used only to finish the activity at
     * end of stream; the other cases use the outer fields directly.
     */
    private class PlayerEventListener implements MediaPlayer.EventListener {

        private WeakReference<VideoActivity> activityRef;

        public PlayerEventListener(VideoActivity activity) {
            this.activityRef = new WeakReference<VideoActivity>(activity);
        }

        public void handleEvent(MediaPlayer.Event event) {
            final VideoActivity activity = activityRef.get();
            switch (event.type) {
                // Event type 259 shows the progress bar; Playing, Paused, Stopped and type 267
                // hide it.
                case 259:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayer.Event.Playing:
                    progressBar.setVisibility(View.GONE);
                    retryCount = 0;
                    break;
                case MediaPlayer.Event.Paused:
                    progressBar.setVisibility(View.GONE);
                    break;
                case MediaPlayer.Event.Stopped:
                    progressBar.setVisibility(View.GONE);
                    break;
                case MediaPlayer.Event.EndReached:
                    Log.d("VideoActivity", "MediaPlayerEndReached");
                    activity.finish();
                    break;
                // After a player error, currentChannel is replayed five seconds later. Because the
                // id repeats, each replay counts toward the retry limit in playChannel.
                case MediaPlayer.Event.EncounteredError:
                    try{
                    // retry the current channel after a delay
                    if (!autoRetryDisabled) {
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playChannel(currentChannel);
                            }
                        }, 5000);
                    }
                    }catch (Exception e){

                    }

                    break;
                case 267:
                   progressBar.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onEvent(VLCEvent event) {
            // Every event from the player is cast to a MediaPlayer.Event before being handled.
            handleEvent((MediaPlayer.Event) event);
        }
    }

    /**
     * Stores the choice in the "VideoResolution" preferences under "resolution" plus the current
     * channel's name, and only when a channel is set. It then re-parses the ratio and resizes from
     * the stored video size.
     */
    private void saveResolution(String ar){
        if(currentChannel!=null){
            SharedPreferences pref = getSharedPreferences("VideoResolution", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("resolution" + currentChannel.name, ar);
            editor.apply();
        }
        parseAspectRatio(ar);
        applyVideoSize(videoWidth,videoHeight);
    }
    /**
     * "0:0" stretches the surface to the full display. Any other "W:H" uses integer division. On
     * 1920x1080 with "4:3", sizeH = 360 and sizeW = 480, and 4 * 360 = 1440 fits, so the view is
     * 1440x1080. With "17:9", 17 * 120 = 2040 is too wide, so the width stays 1920 and the height
     * is 9 * (1920 / 17 = 112) = 1008. Both parts must parse as integers.
     */
    private void applyAspectRatio(String ar){
        if (surfaceHolder == null || videoSurface == null){
            return;
        }
        int w;
        int h;
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        h = dm.heightPixels;
        w = dm.widthPixels;
        if(ar.equals("0:0")){
            surfaceHolder.setFixedSize(w,h);
            ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
            lp.width = w;
            lp.height = h;
            videoSurface.setLayoutParams(lp);
            videoSurface.invalidate();
            Log.i("AspectRatio","Fill Screen");
        }else{
            Log.i("Dimension",w+":"+h);
            int arWidth = Integer.parseInt(ar.split(":")[0]);
            int arHeight = Integer.parseInt(ar.split(":")[1]);
            int sizeH = h / arHeight;
            int sizeW = w / arWidth;
            int newSizeW = 0;
            int newSizeH = 0;
            if ((arWidth * sizeH) > w){

                newSizeH = arHeight * sizeW;
                newSizeW = w;
            }else {
                newSizeW = arWidth * sizeH;
                newSizeH = h;
            }
            Log.i("AspectRatioM",arWidth+":"+arHeight);
            Log.i("AspectRatio",newSizeW+":"+newSizeH);
            // The buffer is set to the full display size while the view's layout size carries the
            // fitted ratio.
            surfaceHolder.setFixedSize(w,h);
            ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
            lp.width = newSizeW;
            lp.height = newSizeH;
            videoSurface.setLayoutParams(lp);
            Log.i("Sizz", "Sizz");

            videoSurface.invalidate();
        }

    }

}
