/*
 * Drives the movie screens, the category lock and the video player through Robolectric, checking
 * both what the screens show and what they store. Small static helpers open each screen from the
 * intent the previous screen started, find dialog fragments by tag after idling the main looper,
 * and read the player's time label. Each test chains these helpers in the order a user would tap.
 * In the player tests, idle(ms) is what moves playback time forward, and saved positions are read
 * back from the "pref" shared preferences under a key built from the movie id.
 */
package com.jalroza.fivestar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalroza.sstt.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.videolan.libvlc.MediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Movies, locking movie categories, the movie player; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest extends AppTestCase {

    /** Waits until the view of that id (looked up afresh: fragments replace it) shows the texts. */
    private static void waitForTexts(final Activity activity, final int id, final String... wanted) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares the whole list of texts in order, so an extra, missing or reordered row
                // keeps the wait going.
                return texts(activity.findViewById(id)).equals(Arrays.asList(wanted));
            }
        });
    }

    /**
     * Advances the main looper's clock by ms and runs every task due by then; with 0 it only runs
     * what is already due, such as the player's events posted without delay.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Builds the activity that the given one started last. */
    private static Activity next(Activity from) throws Exception {
        // Consumes the next pending started intent; the target class is resolved by name and built
        // with that same intent, so the new screen sees its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static Activity moviesActivity() throws Exception {
        Activity main = Robolectric.buildActivity(MoviesMainActivity.class).setup().get();
        // The movies screen is reached through the main screen's menu, as a user would reach it,
        // rather than built directly.
        shadowOf(main).clickMenuItem(R.id.action_movies);
        Activity movies = next(main);
        // Returns only once both categories are listed, so callers can tap rows straight away.
        waitForTexts(movies, R.id.categoriesList, "Action", "Comedy");
        return movies;
    }

    /**
     * getChildAt counts the views currently laid out, so row matches the data position only while
     * the list is unscrolled.
     */
    private static void tapRow(Activity activity, int listId, int row) {
        ((RecyclerView) activity.findViewById(listId)).getChildAt(row).performClick();
    }

    private static AlertDialog dialog(AppCompatActivity activity, String tag) {
        // Idling first lets the pending fragment transaction commit; otherwise findFragmentByTag
        // returns null and the getDialog call on it throws.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void enterPassword(AppCompatActivity movies, String password) {
        // The lock item opens the password dialog; what the OK click leads to, a toast or the lock
        // dialog, is left for the caller to check after the final idle.
        shadowOf(movies).clickMenuItem(R.id.action_lock);
        AlertDialog dialog = dialog(movies, "password_fragment");
        ((EditText) dialog.findViewById(R.id.txt_password)).setText(password);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Movie id 501 gives the key lsp_501, under which the player keeps its position.
     */
    private static Intent movieIntent() {
        return new Intent(app(), VlcVideoActivity.class)
                .putExtra("MOVIE_URL", "http://backend.example/movie/501.mp4").putExtra("MOVIE_ID", 501);
    }

    /**
     * The label holds hours:minutes:seconds of the current time, a slash, then the same for the
     * length, which shows 0:0:0 here because the media reports a duration of 0.
     */
    private static String time(Activity player) {
        return ((TextView) player.findViewById(R.id.txt_time)).getText().toString();
    }

    /**
     * Player positions live in this preference file, apart from the MS file that holds locked
     * categories.
     */
    private static SharedPreferences pref() {
        return app().getSharedPreferences("pref", Context.MODE_PRIVATE);
    }

    @Test
    public void moviesFromCategoryToPlayer() throws Exception {
        // Counting before opening proves the screen asks for its categories exactly once.
        int before = requestCount("mode=movies_cat");
        Activity movies = moviesActivity();
        assertEquals(before + 1, requestCount("mode=movies_cat"));
        tapRow(movies, R.id.categoriesList, 0);
        Activity list = next(movies);
        waitForTexts(list, R.id.rv_movies, "The Long Chase", "Night Runner");
        // The sub-category list starts with the parent category itself, then its children.
        waitForTexts(list, R.id.rv_sub_categories, "Action", "Action Classics");
        // Choosing the child row replaces the movie list with that sub-category's movies.
        tapRow(list, R.id.rv_sub_categories, 1);
        waitForTexts(list, R.id.rv_movies, "Old Harbour", "Desert Road");
        tapRow(list, R.id.rv_movies, 0);
        Activity details = next(list);
        // The details screen shows only the title and the play label.
        assertEquals(Arrays.asList("Old Harbour", app().getString(R.string.btn_play)), texts(details.getWindow().getDecorView()));
        assertTrue(details.findViewById(R.id.img_poster).isShown());
        details.findViewById(R.id.btn_play).performClick();
        Intent play = shadowOf(details).getNextStartedActivity();
        assertEquals(VlcVideoActivity.class.getName(), play.getComponent().getClassName());
        // The intent carries the tapped movie's stream url and id; the id later forms the player's
        // position key.
        assertEquals("http://backend.example/movie/505.mp4", play.getStringExtra("MOVIE_URL"));
        assertEquals(505, play.getIntExtra("MOVIE_ID", 0));
    }

    @Test
    public void lockingAMovieCategoryHidesIt() throws Exception {
        AppCompatActivity movies = (AppCompatActivity) moviesActivity();
        // No lock password is set in this test, so the empty entry is accepted and the category
        // lock dialog opens.
        enterPassword(movies, "");
        AlertDialog lock = dialog(movies, "lock_categories");
        RecyclerView rows = (RecyclerView) lock.findViewById(R.id.rv_categories);
        assertEquals(Arrays.asList("Action", "Comedy"), texts(rows));
        // Row 1 is Comedy; confirming the dialog hides it from the main list.
        rows.getChildAt(1).performClick();
        lock.getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitForTexts(movies, R.id.categoriesList, "Action");
        // Locked ids are kept as a comma-terminated list, so one locked category gives its id
        // followed by a comma.
        assertEquals("12,", app().getSharedPreferences("MS", Context.MODE_PRIVATE).getString("LOCKED_MOVIES", ""));
    }

    @Test
    public void wrongLockPasswordIsRefused() throws Exception {
        // The lock_pass session value is what the password dialog compares against.
        MyApplication.session.setValue("lock_pass", "1234");
        AppCompatActivity movies = (AppCompatActivity) moviesActivity();
        enterPassword(movies, "0000");
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        // A refused password must not open the lock dialog.
        assertNull(movies.getSupportFragmentManager().findFragmentByTag("lock_categories"));
    }

    @Test
    public void playerControls() throws Exception {
        Activity player = Robolectric.buildActivity(VlcVideoActivity.class, movieIntent()).setup().get();
        View controller = player.findViewById(R.id.media_controller);
        // Each tap on the video surface toggles the controls: first shown, then hidden.
        player.findViewById(R.id.surface).performClick();
        assertEquals(View.VISIBLE, controller.getVisibility());
        player.findViewById(R.id.surface).performClick();
        assertEquals(View.GONE, controller.getVisibility());

        // Two steps forward and one back give a net one minute from 0; idle(0) delivers the events
        // already posted to the main looper before the label is read.
        player.findViewById(R.id.forward).performClick();
        player.findViewById(R.id.forward).performClick();
        player.findViewById(R.id.backward).performClick();
        idle(0);
        assertEquals("0:1:0 / 0:0:0", time(player));

        SeekBar bar = (SeekBar) player.findViewById(R.id.seek_bar);
        // The progress is taken as milliseconds, so 300000 of 600000 reads 0:5:0; only releasing
        // the thumb triggers the seek.
        bar.setMax(600000);
        bar.setProgress(300000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(0);
        assertEquals("0:5:0 / 0:0:0", time(player));

        // Three idle seconds leave the label at 0:5:0, so this click leaves playback stopped; the
        // next click restarts it, and two idle seconds add 0:0:2 because the player time follows
        // the main looper clock.
        player.findViewById(R.id.play_pause).performClick();
        idle(3000);
        assertEquals("0:5:0 / 0:0:0", time(player));
        player.findViewById(R.id.play_pause).performClick();
        idle(2000);
        assertEquals("0:5:2 / 0:0:0", time(player));

        ((VlcVideoActivity) player).onNewLayout(null, 1280, 720, 1280, 720, 1, 1); // as the engine reports the video
        // 1280x720 gives about 1.78, the 16:9 ratio within 0.02; the 4:3 check reads the same
        // params object, so that choice must change it in place.
        ViewGroup.LayoutParams size = player.findViewById(R.id.surface).getLayoutParams();
        assertEquals(16 / 9f, (float) size.width / size.height, 0.02f);
        player.onOptionsItemSelected(new RoboMenuItem(R.id.resolution_4_3));
        assertEquals(4 / 3f, (float) size.width / size.height, 0.02f);

        // An ACTION_UP back key finishes the player.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
    }

    @Test
    public void positionIsSavedOnPauseAndRestoredByTheNextStart() throws Exception {
        ActivityController<VlcVideoActivity> first = Robolectric.buildActivity(VlcVideoActivity.class, movieIntent()).setup();
        // The stand-in's position moves only by setPosition (its media length is 0): move it as playing would.
        Field field = VlcVideoActivity.class.getDeclaredField("mediaPlayer");
        // The field is static, so it is read with null as the receiver; setPosition clamps its
        // value to 0..1.
        field.setAccessible(true);
        ((MediaPlayer) field.get(null)).setPosition(0.25f);
        // Pausing writes the current position under lsp_ plus the movie id.
        first.pause();
        assertEquals(0.25f, pref().getFloat("lsp_501", -1), 0f);
        // Writing 0.4 before the second start shows that the start reads the saved value: the
        // pause below writes back 0.4 rather than 0.25.
        pref().edit().putFloat("lsp_501", 0.4f).commit();
        ActivityController<VlcVideoActivity> second = Robolectric.buildActivity(VlcVideoActivity.class, movieIntent()).setup();
        second.pause();
        assertEquals(0.4f, pref().getFloat("lsp_501", -1), 0f);
    }

    @Test
    public void savedPositionIsRestoredOnTheFirstPlayingOfEachStartOnly() throws Exception {
        pref().edit().putFloat("lsp_501", 0.5f).commit();
        ActivityController<VlcVideoActivity> controller = Robolectric.buildActivity(VlcVideoActivity.class, movieIntent()).setup();
        // Changed after setup: if the second Playing event restored the position again, the pause
        // would write 0.2 instead of 0.5.
        pref().edit().putFloat("lsp_501", 0.2f).commit();
        controller.get().findViewById(R.id.play_pause).performClick();
        controller.get().findViewById(R.id.play_pause).performClick(); // a second Playing
        idle(0);
        controller.pause();
        assertEquals(0.5f, pref().getFloat("lsp_501", -1), 0f);
        // After the resume, the next pause must still write 0.5.
        controller.resume(); // back to the player
        idle(0);
        controller.pause();
        assertEquals(0.5f, pref().getFloat("lsp_501", -1), 0f);
    }

    /** The malformed second block is skipped, the third kept; a cue shows from its start second until the next. */
    @Test
    public void subtitlesShowTheCueStartingAtTheCurrentSecond() throws Exception {
        final byte[] srt = ("1\r\n00:00:02,000 --> 00:00:03,500\r\nHello\r\n\r\n"
                + "2\r\nnot a time line\r\nBroken\r\n\r\n"
                + "3\r\n00:00:04,000 --> 00:00:05,000\r\nWorld\r\n").getBytes("UTF-8");
        HttpServer files = fileServer(null, null, srt);
        try {
            // Enables subtitles in the session before the player is built below.
            MyApplication.session.saveSetting("ENABLE_SUBTITLES", "TRUE");
            Intent intent = movieIntent().putExtra("SUBTITLE_URL", "http://127.0.0.1:" + files.getAddress().getPort() + "/movie.srt");
            final Activity player = Robolectric.buildActivity(VlcVideoActivity.class, intent).setup().get();
            final TextView subtitle = (TextView) player.findViewById(R.id.txt_subtitles);
            // Waits until the time label is first filled; from then on, each idle second moves the
            // player clock by one second.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return time(player).length() > 0;
                }
            });
            assertEquals("", subtitle.getText().toString());
            // At second 2 the first cue starts.
            idle(2000);
            assertEquals("Hello", subtitle.getText().toString());
            idle(1000);
            assertEquals("0:0:3 / 0:0:0", time(player));
            assertEquals("Hello", subtitle.getText().toString());
            idle(1000);
            // At second 4 the third block's cue takes over; the second block has no valid time
            // line and leaves no cue.
            assertEquals("World", subtitle.getText().toString());
        } finally {
            // A delay of 0 closes the server at once, so no later test meets it.
            files.stop(0);
        }
    }

    @Test
    public void cuesAreEqualWhenTheyStartAtTheSameSecond() {
        SubtitleCue a = new SubtitleCue();
        a.startSecond = 5;
        a.endSecond = 8;
        a.text = "Hello";
        SubtitleCue b = new SubtitleCue();
        b.startSecond = 5;
        // Equality and hash code depend only on the start second: the end and the text differ
        // here, yet the cues are equal.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        b.startSecond = 6;
        assertNotEquals(a, b);
    }

    @Test
    public void leavingWhileTheSubtitlesLoadStartsNoPlayback() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // The gate holds back the subtitle answer until it is counted down.
        HttpServer files = fileServer("/movie.srt", gate, "1\r\n00:00:01,000 --> 00:00:02,000\r\nHi\r\n".getBytes("UTF-8"));
        try {
            MyApplication.session.saveSetting("ENABLE_SUBTITLES", "TRUE");
            String srt = "http://127.0.0.1:" + files.getAddress().getPort() + "/movie.srt";
            ActivityController<VlcVideoActivity> player = Robolectric.buildActivity(VlcVideoActivity.class,
                    movieIntent().putExtra("SUBTITLE_URL", srt)).setup();
            // Created before the pause, so the download's end can be awaited once the gate opens.
            RequestEnd download = new RequestEnd(srt);
            // Pausing while the answer is held means the subtitles arrive after the user has left
            // the player.
            player.pause();
            gate.countDown();
            download.await();
            // No LibVLC handle was made, so the late download started no playback.
            assertNull(ReflectionHelpers.getField(player.get(), "libVlc"));
        } finally {
            files.stop(0);
        }
    }

    @Test
    public void aPosterRowReboundToAnotherMovieKeepsThatMoviesPoster() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // Only the /2.png answer waits on the gate, so the first movie's poster stays pending
        // while its row may be rebound.
        HttpServer posters = fileServer("/2.png", gate, null);
        try {
            String base = "http://127.0.0.1:" + posters.getAddress().getPort();
            Activity movies = moviesActivity();
            tapRow(movies, R.id.categoriesList, 0);
            Activity list = next(movies);
            waitForTexts(list, R.id.rv_movies, "The Long Chase", "Night Runner");
            // The screen's own list is edited in place, so the new icon urls are used on the next
            // bind.
            List<MovieStream> streams = ReflectionHelpers.getField(list, "movies");
            streams.get(0).icon = base + "/2.png"; // as the server could have sent them
            streams.get(1).icon = base + "/3.png";
            assertEquals(3, widthAfterRebind((RecyclerView) list.findViewById(R.id.rv_movies), base, gate));
        } finally {
            posters.stop(0);
        }
    }

    @Test
    public void lockDialogsOfARecreatedScreenClose() throws Exception {
        ActivityController<MoviesActivity> controller = Robolectric.buildActivity(MoviesActivity.class).setup();
        waitForTexts(controller.get(), R.id.categoriesList, "Action", "Comedy");
        enterPassword(controller.get(), "");
        controller.recreate(); // a rotation, say
        shadowOf(Looper.getMainLooper()).idle();
        // The password and lock dialogs are not carried over to the recreated screen, and its
        // categories load again.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("lock_categories"));
        waitForTexts(controller.get(), R.id.categoriesList, "Action", "Comedy");
    }
}
