/*
 * Drives the live TV screens end to end under Robolectric, on the channels that loadChannels
 * stores before each test. Helpers open MoviesMainActivity, follow the intent an activity last
 * started to build the next screen, tap rows of the rv_channels grid, and send key-up events to a
 * player. Timed behaviour, such as digit entry and stream retries, is checked by advancing the
 * main looper's clock with idle rather than by sleeping. Some tests watch the inherited stub
 * server through requestCount and waitFor. Others point http.proxyPort at a one-off fileServer,
 * whose answer a CountDownLatch holds back, and restore the port afterwards.
 */
package com.jalroza.fivestar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.jalroza.sstt.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Channel lists, the live players, the operator message and the recordings. */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest extends AppTestCase {

    @Before
    public void fill() throws Exception {
        // The later counts of 9 channels and the names looked up by position rest on this data.
        loadChannels();
    }

    private static void idle(long ms) {
        // Runs the main-looper tasks due within ms of simulated time, so delayed posts such as the
        // digit timeout or a retry fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Activity start(Activity from) {
        return build(shadowOf(from).getNextStartedActivity());
    }

    private static Activity build(Intent intent) {
        try {
            // The intent must name an explicit component. setup() takes the activity through
            // create, start and resume. ClassNotFoundException is rethrown as AssertionError so
            // callers need no throws clause.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity main() {
        return Robolectric.buildActivity(MoviesMainActivity.class).setup().get();
    }

    private static Activity fromMenu(int item) {
        Activity main = main();
        // Picks the item on a new main screen as if chosen from its options menu.
        main.onOptionsItemSelected(new RoboMenuItem(item));
        return start(main);
    }

    private static RecyclerView grid(Activity screen) {
        return (RecyclerView) screen.findViewById(R.id.rv_channels);
    }

    /** The all-channels screen, as the main screen's btn_allChannels starts it. */
    private static Activity allChannels() {
        Activity main = main();
        main.findViewById(R.id.btn_allChannels).performClick();
        return start(main);
    }

    /** Taps the row at position in the channel grid; the intent of the player it asks for. */
    private static Intent tap(Activity screen, int position) {
        // The click goes to the R.id.holder view inside the row. The row must already be laid out,
        // or findViewHolderForAdapterPosition returns null.
        grid(screen).findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.holder).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static VideoActivity player(int position) {
        return (VideoActivity) build(tap(allChannels(), position));
    }

    private static ActivityController<VideoActivity> playerController(int position) {
        // Unlike player, this keeps the controller so a test can drive pause, resume and destroy
        // later.
        return Robolectric.buildActivity(VideoActivity.class, tap(allChannels(), position)).setup();
    }

    private static void key(Activity activity, int code) {
        // Only key-up events are sent, so these tests reach the player solely through onKeyUp.
        activity.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The channel at position in the all-channels list, with its 1-based number, as the player shows it. */
    private static String channel(int position) {
        // For position 4 this gives the fifth channel's name followed by " #5", the same form
        // shown builds from the screen.
        return MyApplication.session.getAllChannels().get(position).name + " #" + (position + 1);
    }

    private static String shown(Activity video) {
        return video.getTitle() + " #" + ((TextView) video.findViewById(R.id.txt_channel_num)).getText();
    }

    @Test
    public void allChannelsShowsEveryChannel() throws Exception {
        Activity screen = allChannels();
        // The all-channels screen is opened with REQUEST -1; the favorites screen below uses -2.
        assertEquals(-1, screen.getIntent().getIntExtra("REQUEST", 0));
        assertEquals(9, grid(screen).getAdapter().getItemCount());
        assertTrue(texts(grid(screen)).containsAll(Arrays.asList("News 24", "Sports Two", "Valley News")));
    }

    @Test
    public void favoritesShowsTheFavoriteChannels() throws Exception {
        MyApplication.session.addFavorite(201);
        MyApplication.session.addFavorite(102);
        Activity screen = fromMenu(R.id.action_favorites);
        assertEquals(-2, screen.getIntent().getIntExtra("REQUEST", 0));
        assertEquals(Arrays.asList("Sports One", "World News"), texts(grid(screen)));
    }

    @Test
    public void searchFiltersAndAnEmptyTextShowsAllAgain() throws Exception {
        Activity screen = fromMenu(R.id.action_search);
        EditText search = (EditText) screen.findViewById(R.id.txt_search);
        assertTrue(search.isShown());
        // Leading and trailing spaces and upper case must still match both sports channels. idle
        // gives the filter time to run, while clearing the text must restore all 9 rows at once.
        search.setText(" SPORTS ");
        idle(100);
        assertEquals(Arrays.asList("Sports One", "Sports Two"), texts(grid(screen)));
        search.setText("");
        assertEquals(9, grid(screen).getAdapter().getItemCount());
    }

    @Test
    public void tapPlaysTheChannelWithVlcAndUpDownStep() throws Exception {
        VideoActivity video = player(3);
        // Tapping position 3 must pass CHANNEL_ID 3 and CATEGORY_ID -1.
        assertEquals(3, video.getIntent().getIntExtra("CHANNEL_ID", -1));
        assertEquals(-1, video.getIntent().getIntExtra("CATEGORY_ID", 0));
        idle(100);
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(video, "mediaPlayer")).isPlaying());
        Channel tapped = MyApplication.session.getAllChannels().get(3);
        assertEquals(tapped.streamUrl, ReflectionHelpers.getField(video, "currentUrl"));
        assertEquals(View.GONE, video.findViewById(R.id.videoProgressBar).getVisibility());
        // The info bar shows the 1-based number, "4" for position 3, and the channel name.
        assertEquals(Arrays.asList("4", tapped.name), texts(video.findViewById(R.id.info_bar)));
        // UP moves from position 3 to 4; two DOWN presses then land on position 2.
        key(video, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(channel(4), shown(video));
        key(video, KeyEvent.KEYCODE_DPAD_DOWN);
        key(video, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(channel(2), shown(video));
        video.onOptionsItemSelected(new RoboMenuItem(R.id.resolution_4_3));
        // The ratio is saved in the "VideoResolution" preferences under "resolution" plus the
        // current channel's name, here the channel at position 2.
        assertEquals("4:3", video.getSharedPreferences("VideoResolution", 0)
                .getString("resolution" + MyApplication.session.getAllChannels().get(2).name, null));
    }

    @Test
    public void digitsJumpAfterTwoSecondsWithinTheListAndZeroReturns() throws Exception {
        VideoActivity video = player(0);
        View entry = video.findViewById(R.id.press_holder);
        // 1 then 2 builds "12", more than the nine channels, so when the entry hides after two
        // seconds the player stays on position 0.
        key(video, KeyEvent.KEYCODE_1);
        key(video, KeyEvent.KEYCODE_2);
        assertEquals("12", ((TextView) video.findViewById(R.id.txt_press_holder)).getText().toString());
        idle(2100);
        assertEquals(View.GONE, entry.getVisibility());
        assertEquals(channel(0), shown(video));
        key(video, KeyEvent.KEYCODE_7);
        // A lone 7 is not applied at 1.9 s but is by 2.1 s, moving to position 6.
        idle(1900);
        assertEquals(channel(0), shown(video));
        idle(200);
        assertEquals(channel(6), shown(video));
        key(video, KeyEvent.KEYCODE_0);
        assertEquals(channel(0), shown(video));
    }

    @Test
    public void longPressAddsAFavoriteThatTheFavoritesScreenShows() throws Exception {
        VideoActivity video = player(0);
        // Tapping root opens the side panel, and idle lets it show before its rows are used.
        video.findViewById(R.id.root).performClick();
        idle(100);
        RecyclerView side = (RecyclerView) video.findViewById(R.id.rv_channels);
        side.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.root).performLongClick();
        android.support.v7.app.AlertDialog confirm = null;
        // The last support AlertDialog shown is taken as the favorite confirmation that the long
        // press opened.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.support.v7.app.AlertDialog) confirm = (android.support.v7.app.AlertDialog) dialog;
        }
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity main = main();
        // KEYCODE_TV_SATELLITE_CS on the main screen must start a screen listing only the channel
        // just added.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_TV_SATELLITE_CS));
        assertEquals(Arrays.asList(MyApplication.session.getAllChannels().get(1).name), texts(grid(start(main))));
    }

    @Test
    public void fifthRetryOfABrokenChannelIsRefused() throws Exception {
        MyApplication.session.importChannels("[{\"id\":9,\"category_id\":1,\"stream_display_name\":\"Broken\","
                + "\"stream_icon\":\"\",\"stream_url\":\"bad://x\",\"view_order\":1,\"channel_number\":1}]");
        player(0);
        // At 21 s, four 5-second retry spans have passed without the toast. By 26 s the fifth has,
        // and the toast must have shown.
        idle(4 * 5000 + 1000);
        assertFalse(ShadowToast.showedToast("Can't play this channel"));
        idle(5000);
        assertTrue(ShadowToast.showedToast("Can't play this channel"));
    }

    @Test
    public void exoPlayerSettingPlaysTheChannelWithExoPlayer() throws Exception {
        // DEFAULT_PLAYER 0 in the "diptv" preferences makes a tap start ExoVideoActivity instead
        // of VideoActivity.
        app().getSharedPreferences("diptv", Context.MODE_PRIVATE).edit().putInt("DEFAULT_PLAYER", 0).commit();
        Intent intent = tap(allChannels(), 5);
        assertEquals(ExoVideoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ExoVideoActivity> exo = Robolectric.buildActivity(ExoVideoActivity.class, intent).setup();
        ExoPlayer player = ReflectionHelpers.getField(exo.get(), "player");
        assertEquals(MyApplication.session.getAllChannels().get(5).streamUrl, player.getCurrentMediaItem().localConfiguration.uri.toString());
        // The playback thread is captured before pause, because pause clears the player field. The
        // thread may still be running when pause returns, so its end is polled.
        final Thread playback = player.getPlaybackLooper().getThread();
        assertTrue(playback.isAlive());
        exo.pause();
        assertNull(ReflectionHelpers.getField(exo.get(), "player"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !playback.isAlive();
            }
        });
    }

    @Test
    public void operatorMessageShowsOverThePlayerAndOkSendsTheReply() throws Exception {
        final VideoActivity video = player(0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The message dialog is added under the tag "osd" only after the player's mode=osd
                // request is answered, so the test polls for it.
                return video.getFragmentManager().findFragmentByTag("osd") != null;
            }
        });
        assertTrue(requestCount("mode=osd") > 0);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) video.getFragmentManager().findFragmentByTag("osd")).getDialog();
        // Back must not dismiss the message.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertEquals("Scheduled maintenance tonight from 02:00 to 03:00.",
                ((TextView) dialog.findViewById(R.id.txt_message)).getText().toString());
        ((EditText) dialog.findViewById(R.id.txt_reply)).setText("Thanks, noted");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reply travels back to the stub server as a read=1&reply=... query, which is polled
        // because it is sent off the main thread.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Thanks, noted".equals(server.getLastReply());
            }
        });
        assertTrue(requestCount("read=1&reply=Thanks") > 0);
    }

    @Test
    public void semicolonListsTheRecordingsAndATapPlaysOne() throws Exception {
        // Two empty .ts files in the app's external "recordings" folder are what the recordings
        // list must show.
        File folder = app().getExternalFilesDir("recordings");
        folder.mkdirs();
        File match = new File(folder, "match.ts");
        match.createNewFile();
        new File(folder, "news.ts").createNewFile();
        VideoActivity video = player(0);
        // Semicolon on the player opens RecordingsActivity.
        key(video, KeyEvent.KEYCODE_SEMICOLON);
        RecordingsActivity list = (RecordingsActivity) start(video);
        // The list order is not assumed; pos is whichever row reads match.ts.
        int pos = list.getListAdapter().getItem(0).equals("match.ts") ? 0 : 1;
        assertEquals(2, list.getListAdapter().getCount());
        shadowOf(list.getListView()).performItemClick(pos);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(match.getAbsolutePath(), play.getStringExtra("MOVIE_URL"));
        // The recording is passed as an absolute path in MOVIE_URL, with IS_RECORDING 1, to
        // VlcVideoActivity, whose mediaPlayer is a static field.
        assertEquals(1, play.getIntExtra("IS_RECORDING", 0));
        build(play);
        idle(100);
        assertTrue(((MediaPlayer) ReflectionHelpers.getStaticField(VlcVideoActivity.class, "mediaPlayer")).isPlaying());
    }

    /** As an engine would report a 1280x720 stream; the surface's width / height after it. */
    private static float layoutRatio(VideoActivity video) {
        // Reports a 1280x720 video with 1:1 sample aspect. 16:9 gives about 1.778 and 4:3 about
        // 1.333, well apart for the 0.02 tolerance.
        video.onNewLayout(null, 1280, 720, 1280, 720, 1, 1);
        ViewGroup.LayoutParams size = video.findViewById(R.id.surface).getLayoutParams();
        return (float) size.width / size.height;
    }

    @Test
    public void ratioPickedForAChannelSizesTheVideoAndComesBackWithIt() throws Exception {
        VideoActivity video = player(3);
        // With no ratio picked, the surface follows the 16:9 video.
        assertEquals(16 / 9f, layoutRatio(video), 0.02f);
        video.onOptionsItemSelected(new RoboMenuItem(R.id.resolution_4_3));
        assertEquals(4 / 3f, layoutRatio(video), 0.02f);
        // Position 4 has no saved ratio and falls back to 16:9; going DOWN to position 3 brings
        // back its saved 4:3.
        key(video, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(16 / 9f, layoutRatio(video), 0.02f);
        key(video, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(4 / 3f, layoutRatio(video), 0.02f);
    }

    @Test
    public void workingChannelPlaysAfterManyReturnsAndTheScreenLockGoesWithThePlayer() throws Exception {
        ActivityController<VideoActivity> video = playerController(0);
        // Six pause and resume cycles on a working stream must leave it playing with no failure
        // toast.
        for (int i = 0; i < 6; i++) {
            video.pause().resume();
            idle(100);
        }
        assertFalse(ShadowToast.showedToast("Can't play this channel"));
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(video.get(), "mediaPlayer")).isPlaying());
        // The player's wake lock must be held while it plays and released once the activity is
        // destroyed.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        video.pause().stop().destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void leavingAfterAStreamErrorBuildsNoPlayerLater() throws Exception {
        MyApplication.session.importChannels("[{\"id\":9,\"category_id\":1,\"stream_display_name\":\"Broken\","
                + "\"stream_icon\":\"\",\"stream_url\":\"bad://x\",\"view_order\":1,\"channel_number\":1}]");
        ActivityController<VideoActivity> video = playerController(0);
        // Leaving after 1 s and then passing 6 s covers a 5-second retry span; libVlc must stay
        // null, so no player is built after leaving.
        idle(1000);
        video.pause();
        idle(6000);
        assertNull(ReflectionHelpers.getField(video.get(), "libVlc"));
    }

    @Test
    public void leavingBeforeTheOperatorMessageComesShowsItNowhere() throws Exception {
        // the API answers with a message only once the player has closed
        CountDownLatch gate = new CountDownLatch(1);
        // The fake API holds its message until gate is released, and the proxy port sends the
        // app's API requests to it.
        HttpServer api = fileServer(Uri.parse(new ServerUrls().getApiUrl()).getPath(), gate, "{\"message\":\"Hi\"}".getBytes("UTF-8"));
        System.setProperty("http.proxyPort", "" + api.getAddress().getPort());
        try {
            // Made before the player starts so the mode=osd request is caught. The player is
            // destroyed before the answer is released, and the test waits for that request to
            // finish before checking that no message shows.
            RequestEnd osd = new RequestEnd("mode=osd");
            playerController(0).pause().stop().destroy();
            gate.countDown();
            osd.await();
            assertFalse(MyApplication.osdMessageShowing);
        } finally {
            // Restored so later tests reach the shared stub server again.
            System.setProperty("http.proxyPort", "" + server.getPort());
            api.stop(0);
        }
    }

    @Test
    public void emptyFavoritesOpenAPlayerThatPlaysNothingAndTakesKeys() throws Exception {
        // CATEGORY_ID -2 opens the favorites list, which no test step has filled, so no player is
        // built.
        VideoActivity video = (VideoActivity) build(new Intent(app(), VideoActivity.class).putExtra("CATEGORY_ID", -2));
        assertNull(ReflectionHelpers.getField(video, "mediaPlayer"));
        key(video, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // The keys must still work: DPAD_CENTER shows the list panel, and 0 still builds no
        // player.
        key(video, KeyEvent.KEYCODE_DPAD_CENTER);
        idle(500);
        assertTrue(video.findViewById(R.id.list_holder).isShown());
        key(video, KeyEvent.KEYCODE_0);
        assertNull(ReflectionHelpers.getField(video, "mediaPlayer"));
    }

    @Test
    public void zeroAfterPickingACategoryInTheSidePanelPlaysFromThatCategory() throws Exception {
        VideoActivity video = player(7);
        // From position 7, UP moves to 8 before the panel is opened.
        key(video, KeyEvent.KEYCODE_DPAD_UP);
        video.findViewById(R.id.root).performClick();
        idle(100);
        RecyclerView categories = (RecyclerView) video.findViewById(R.id.rv_categories);
        // Picks the second category in the panel and closes the panel. 0 must then play the first
        // channel of that category, not of the all-channels list.
        categories.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.root).performClick();
        video.findViewById(R.id.root).performClick();
        key(video, KeyEvent.KEYCODE_0);
        Channel first = MyApplication.session.getChannelsByCategory(MyApplication.session.getCategories().get(1).id).get(0);
        assertEquals(first.name, video.getTitle());
    }

    @Test
    public void aGridRowReboundToAnotherChannelKeepsThatChannelsIcon() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // The icon server answers /2.png only after gate is released, so the Slow row's icon
        // request stays pending.
        HttpServer icons = fileServer("/2.png", gate, null);
        try {
            String base = "http://127.0.0.1:" + icons.getAddress().getPort();
            MyApplication.session.importChannels("[{\"id\":1,\"category_id\":1,\"stream_display_name\":\"Slow\",\"stream_icon\":\"" + base
                    + "/2.png\",\"stream_url\":\"http://x/1\",\"view_order\":1,\"channel_number\":1},{\"id\":2,\"category_id\":1,"
                    + "\"stream_display_name\":\"Fast\",\"stream_icon\":\"" + base + "/3.png\",\"stream_url\":\"http://x/2\",\"view_order\":2,\"channel_number\":2}]");
            // After the row is rebound, widthAfterRebind must report 3 for it.
            assertEquals(3, widthAfterRebind(grid(allChannels()), base, gate));
        } finally {
            icons.stop(0);
        }
    }
}
