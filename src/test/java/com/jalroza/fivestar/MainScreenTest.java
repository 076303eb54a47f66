/*
 * Tests MoviesMainActivity as opened after a good activation. It covers the category grid, a
 * refresh that downloads the lists and restarts the screen, update errors from bad API answers,
 * opening a category, the password-gated lock dialog, dialogs after recreation, logout, and exit.
 * Helpers build the screen and run the main looper until idle before reading the grid or looking
 * up dialog fragments by tag. Network steps are checked through the inherited stub server. One
 * test starts its own ApiServer and sends traffic to it through http.proxyPort, restoring the port
 * afterwards.
 */
package com.jalroza.fivestar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalroza.apistub.ApiServer;
import com.jalroza.sstt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, entered as after a good activation. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestCase {

    private static void idle() {
        // Runs every pending main-looper task, so posted grid and fragment updates have happened
        // before a check reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MoviesMainActivity main(Intent intent) {
        // A null intent builds the screen with its default intent.
        MoviesMainActivity activity = Robolectric.buildActivity(MoviesMainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static List<String> grid(Activity activity) {
        idle();
        return texts(activity.findViewById(R.id.categoriesList));
    }

    private static void clickYes(android.app.AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static AlertDialog dialog(MoviesMainActivity activity, String tag) {
        idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null when no fragment has the tag, which tests use to show that a dialog closed
        // or never opened.
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    /** action_lock, the typed password, OK; returns the lock dialog if it opened. */
    private static AlertDialog enterPassword(MoviesMainActivity activity, String typed) {
        shadowOf(activity).clickMenuItem(R.id.action_lock);
        AlertDialog password = dialog(activity, "password_fragment");
        ((EditText) password.findViewById(R.id.txt_password)).setText(typed);
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A refused password opens no "lock_packages" fragment, so this returns null.
        return dialog(activity, "lock_packages");
    }

    @Test
    public void mainScreenShowsTopCategoriesAndExpiry() throws Exception {
        loadChannels();
        // The expiry date set on the AccountInfo instance must appear in the toast the screen
        // shows.
        AccountInfo.getInstance().expireDate = "2030-12-31";
        Activity activity = main(null);
        assertEquals(app().getString(R.string.app_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Arrays.asList("News", "Sports", "Movies HD"), grid(activity));
        assertEquals("Your account expires on : 2030-12-31", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshStoresTheListsAndRestarts() throws Exception {
        final Activity activity = main(null);
        // Counts update requests before the refresh, so the wait below needs exactly one more.
        int updates = requestCount("mode=update_ch");
        activity.findViewById(R.id.btn_refresh).performClick();
        clickYes(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        waitForRequest("mode=update_ch", updates + 1);
        // The refresh must have stored all 9 channels, and the restarted screen shows the same
        // three categories.
        assertEquals(9, MyApplication.session.getAllChannels().size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoviesMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Arrays.asList("News", "Sports", "Movies HD"), grid(main(next)));
    }

    @Test
    public void failedChannelsOrPackagesRequestShowsUpdateError() throws Exception {
        // Each answer breaks one list, channels in the first and packages in the second, and each
        // must end in the update error.
        for (String answers : new String[]{"{\"packages\": [], \"channels\": \"none\"}", "{\"packages\": \"none\", \"channels\": []}"}) {
            File data = File.createTempFile("api-data", ".json");
            Files.write(data.toPath(), answers.getBytes("UTF-8"));
            System.setProperty("apistub.data", data.getPath());
            ApiServer bad = ApiServer.start();
            // The data file is named through apistub.data only while the bad server starts, and
            // the property is cleared right after.
            System.clearProperty("apistub.data");
            System.setProperty("http.proxyPort", "" + bad.getPort());
            try {
                final Activity activity = main(null);
                activity.findViewById(R.id.btn_refresh).performClick();
                final android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
                clickYes(confirm);
                final String error = app().getString(R.string.txt_database_update_error);
                waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        // Waits for a new dialog, other than the confirmation, carrying the
                        // update-error text. The screen must not finish, since only a good refresh
                        // restarts it.
                        return ShadowAlertDialog.getLatestAlertDialog() != confirm && error.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
                    }
                });
                assertFalse(activity.isFinishing());
            } finally {
                System.setProperty("http.proxyPort", "" + server.getPort());
                bad.stop();
            }
        }
    }

    @Test
    public void tappingACategoryOpensItsChannels() throws Exception {
        loadChannels();
        MoviesMainActivity activity = main(null);
        ((ViewGroup) activity.findViewById(R.id.categoriesList)).getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ChannelsActivity channels = Robolectric.buildActivity(ChannelsActivity.class, intent).setup().get();
        idle();
        assertEquals(Arrays.asList("News 24", "World News", "Business News"), texts(channels.findViewById(R.id.rv_channels)));
        assertEquals("News", ((TextView) channels.findViewById(R.id.btn_name)).getText().toString());
        channels.findViewById(R.id.btn_favorites).performClick();
        Intent favorites = shadowOf(channels).getNextStartedActivity();
        assertEquals(AFChannelsActivity.class.getName(), favorites.getComponent().getClassName());
        // btn_favorites opens the favorites list with REQUEST -2, and btn_categories closes the
        // channel screen.
        assertEquals(-2, favorites.getIntExtra("REQUEST", 0));
        channels.findViewById(R.id.btn_categories).performClick();
        assertTrue(channels.isFinishing());
    }

    @Test
    public void lockNeedsThePasswordAndHidesTheLockedCategory() throws Exception {
        loadChannels();
        MoviesMainActivity activity = main(null);
        // "9" is refused with the "Wrong Password" toast, while an empty entry opens the lock
        // dialog.
        assertNull(enterPassword(activity, "9"));
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());
        AlertDialog lock = enterPassword(activity, "");
        ViewGroup rows = (ViewGroup) lock.findViewById(R.id.rv_categories);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Sports is found by its text, not its position, before its lock box is ticked.
            if (texts(rows.getChildAt(i)).contains("Sports")) rows.getChildAt(i).findViewById(R.id.cbx_locked).performClick();
        }
        lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("News", "Movies HD"), grid(activity));
    }

    @Test
    public void passwordAndLockDialogsOfARecreatedScreenClose() throws Exception {
        loadChannels();
        ActivityController<MoviesMainActivity> controller = Robolectric.buildActivity(MoviesMainActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.action_lock);
        // After recreation the open password dialog must be gone. Entering the password and
        // recreating again must close the lock dialog and leave every category unlocked.
        controller.recreate(); // a rotation, say
        assertNull(dialog(controller.get(), "password_fragment"));
        enterPassword(controller.get(), "");
        controller.recreate();
        assertNull(dialog(controller.get(), "lock_packages"));
        assertEquals(Arrays.asList("News", "Sports", "Movies HD"), grid(controller.get()));
    }

    @Test
    public void logoutForgetsTheCode() throws Exception {
        // Logout must set remember_me to "no", clear the activation code and finish the screen.
        MyApplication.session.setValue("remember_me", "yes");
        MyApplication.session.setValue("activation_code", "12345");
        Activity activity = main(null);
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertEquals("no", MyApplication.session.get("remember_me"));
        assertEquals("", MyApplication.session.get("activation_code"));
        assertTrue(activity.isFinishing());
        int before = requestCount("mode=active");
        Activity launcher = launch();
        assertEquals("", ((EditText) launcher.findViewById(R.id.txt_activation_code)).getText().toString());
        // The launcher must show an empty code field and, after a short wait, have sent no new
        // mode=active request.
        Thread.sleep(300);
        idle();
        assertEquals(before, requestCount("mode=active"));
    }

    @Test
    public void exitAndBackMoveTheTaskToBack() throws Exception {
        Activity activity = main(null);
        activity.findViewById(R.id.btn_exit).performClick();
        clickYes(ShadowAlertDialog.getLatestAlertDialog());
        // Both the confirmed exit button and the back key must move the task to the back rather
        // than finish it.
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        Activity other = main(null);
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(other).isTaskMovedToBack());
    }
}
