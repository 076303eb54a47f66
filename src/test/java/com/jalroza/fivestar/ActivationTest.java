package com.jalroza.fivestar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jalroza.sstt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's activation form. */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest extends AppTestCase {

    private static void waitForAlert() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
    }

    private static String alertTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) shadowOf(dialog).getCustomTitleView().findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void startShowsTheFormWithTheSavedCode() throws Exception {
        MyApplication.session.setValue("activation_code", "12345");
        Activity activity = launch();
        List<String> texts = texts(activity.getWindow().getDecorView());
        assertTrue(texts.containsAll(java.util.Arrays.asList("12345", app().getString(R.string.txt_remember_me),
                app().getString(R.string.btn_activate), app().getString(R.string.btn_restore_key), app().getString(R.string.txt_contact_us))));
    }

    @Test
    public void refusedActivationShowsTheServersMessage() throws Exception {
        Activity activity = launch();
        ((EditText) activity.findViewById(R.id.txt_activation_code)).setText("777");
        activity.findViewById(R.id.btn_activate).performClick();
        waitForAlert();
        assertEquals(app().getString(R.string.txt_error), alertTitle());
        assertEquals("Activation code 777 is not valid", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(activity.findViewById(R.id.btn_activate).isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void blankCodeSendsNothing() throws Exception {
        Activity activity = launch();
        int before = requestCount("mode=active");
        ((EditText) activity.findViewById(R.id.txt_activation_code)).setText("  ");
        activity.findViewById(R.id.btn_activate).performClick();
        Thread.sleep(300);
        assertEquals(before, requestCount("mode=active"));
        assertTrue(activity.findViewById(R.id.btn_activate).isShown());
    }

    @Test
    public void offlineActivationShowsConnectionError() throws Exception {
        Activity activity = launch();
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) activity.findViewById(R.id.txt_activation_code)).setText("777");
        activity.findViewById(R.id.btn_activate).performClick();
        waitForAlert();
        assertEquals(app().getString(R.string.txt_connection_error), alertTitle());
    }

    @Test
    public void refusedRestoreShowsToast() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.btn_restore_key).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No activation code is registered"));
        assertTrue(activity.findViewById(R.id.btn_restore_key).isShown());
    }

    @Test
    public void rememberMeActivatesOnTheNextStart() throws Exception {
        Activity activity = launch();
        ((CheckBox) activity.findViewById(R.id.remember)).setChecked(true);
        assertEquals("yes", MyApplication.session.get("remember_me"));
        int before = requestCount("mode=active");
        launch();
        waitForRequest("mode=active", before + 1);
    }

    @Test
    public void contactUsOpensTheContactPage() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.contact_us).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // on the service's host, as the help page is, before any other address was asked for
        assertEquals(new ServerUrls().getHelpUrl().replace("page=help", "page=contact"), intent.getDataString());
    }
}
