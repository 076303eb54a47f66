/*
 * Opens the settings screen from the main screen's menu and checks each of its buttons: background
 * picking, the player choice, the language, the lock password, and the about and help pages.
 * Dialogs are found by fragment tag after the main looper is idled. They are confirmed through a
 * helper that copes with both framework and support AlertDialogs. Results are read back from the
 * session, the shared preferences or the intents the screen started.
 */
package com.jalroza.fivestar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.jalroza.sstt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestCase {

    /**
     * Builds settings from the intent the main screen's menu item produced, so any extras it adds
     * reach the screen.
     */
    private AppCompatActivity openSettings() {
        AppCompatActivity main = Robolectric.buildActivity(MoviesMainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static DialogFragment dialog(AppCompatActivity activity, String tag) {
        // Commits pending fragment transactions so that a dialog just shown can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void clickOk(DialogFragment fragment) {
        // Dialogs here are either framework or support AlertDialogs, and getButton belongs to
        // neither common base type, so each kind is cast on its own.
        Button ok = fragment.getDialog() instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.support.v7.app.AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        ok.performClick();
        // Idling afterwards runs whatever the OK click posted, such as the next dialog or a
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void enterPassword(AppCompatActivity activity, String password) {
        // Each call fills and confirms the dialog currently under the password tag, so two calls
        // in a row answer two successive prompts.
        DialogFragment passwordDialog = dialog(activity, "password_fragment");
        ((EditText) passwordDialog.getDialog().findViewById(R.id.txt_password)).setText(password);
        clickOk(passwordDialog);
    }

    @Test
    public void backgroundIsPickedAndReset() {
        AppCompatActivity settings = openSettings();
        settings.findViewById(R.id.btn_background).performClick();
        dialog(settings, "background").getDialog().findViewById(R.id.btn_browse).performClick();
        // The browse button starts a content picker for a result; its intent is kept so that the
        // result can be answered.
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri image = Uri.parse("content://media/external/images/1");
        // Registered bytes let the screen open the picked image through the content resolver.
        shadowOf(settings.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // The session keeps the picked uri as a string under bg.
        assertEquals(image.toString(), MyApplication.session.getValue("bg"));

        settings.findViewById(R.id.btn_background).performClick();
        dialog(settings, "background").getDialog().findViewById(R.id.btn_default).performClick();
        // Reset stores the text "null" rather than removing the value, and the screen falls back
        // to the bg drawable.
        assertEquals("null", MyApplication.session.getValue("bg"));
        ImageView background = (ImageView) settings.findViewById(R.id.activityBG);
        assertEquals(R.drawable.bg, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void playerChoiceOpensExoPlayer() throws Exception {
        loadChannels();
        AppCompatActivity settings = openSettings();
        settings.findViewById(R.id.btn_player).performClick();
        ((RadioButton) dialog(settings, "player").getDialog().findViewById(R.id.rbtn_exo_player)).setChecked(true);
        assertEquals(0, settings.getSharedPreferences("diptv", Context.MODE_PRIVATE).getInt("DEFAULT_PLAYER", 1));

        Intent all = new Intent(app(), AFChannelsActivity.class).putExtra("REQUEST", -1);
        Activity channels = Robolectric.buildActivity(AFChannelsActivity.class, all).setup().get();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) channels.findViewById(R.id.rv_channels);
        // The list gets an explicit size so that it lays out and creates its first row before that
        // row is tapped.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.holder).performClick();
        // With ExoPlayer chosen, tapping a channel starts ExoVideoActivity.
        assertEquals(ExoVideoActivity.class.getName(), shadowOf(channels).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageRestartsTheScreenInArabic() {
        AppCompatActivity settings = openSettings();
        settings.findViewById(R.id.btn_language).performClick();
        DialogFragment language = dialog(settings, "language");
        ((RadioButton) language.getDialog().findViewById(R.id.rbtn_arabic)).setChecked(true);
        clickOk(language);
        // Confirming the language restarts the screen; building it from that intent shows the new
        // locale.
        Intent restart = shadowOf(settings).getNextStartedActivity();
        Activity again = Robolectric.buildActivity(SettingsActivity.class, restart).setup().get();

        // The expected label is read through a context set to Arabic, so the check uses the app's
        // own translation instead of a written-out string.
        Configuration arabic = new Configuration(app().getResources().getConfiguration());
        arabic.setLocale(new Locale("ar"));
        String expected = app().createConfigurationContext(arabic).getString(R.string.txt_background);
        assertEquals(expected, ((Button) again.findViewById(R.id.btn_background)).getText().toString());
    }

    @Test
    public void changedPasswordGuardsTheLock() {
        AppCompatActivity settings = openSettings();
        settings.findViewById(R.id.btn_change_password).performClick();
        // The first prompt takes the current password, which is empty while none is set; the
        // second takes the new one.
        enterPassword(settings, "");
        enterPassword(settings, "4321");
        assertEquals("4321", MyApplication.session.getValue("lock_pass"));

        settings.findViewById(R.id.btn_change_password).performClick();
        // A wrong current password is refused with a toast.
        enterPassword(settings, "wrong");
        assertEquals("Wrong Password", ShadowToast.getTextOfLatestToast());

        ActivityController<MoviesMainActivity> main = Robolectric.buildActivity(MoviesMainActivity.class).setup();
        shadowOf(main.get()).clickMenuItem(R.id.action_lock);
        // The new password now opens the package lock dialog from the main screen.
        enterPassword(main.get(), "4321");
        assertNotNull(dialog(main.get(), "lock_packages"));
    }

    @Test
    public void aboutAndHelpOpenTheirPages() {
        AppCompatActivity settings = openSettings();
        settings.findViewById(R.id.btn_about).performClick();
        // About opens the page at the about url given by ServerUrls.
        assertEquals(new ServerUrls().getAboutUrl(), shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.btn_help).performClick();
        // Help is opened as an ACTION_VIEW of the help url.
        Intent help = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(new ServerUrls().getHelpUrl(), help.getDataString());
    }
}
