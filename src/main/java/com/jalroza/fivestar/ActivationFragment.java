/*
 * Runs the activation screen. The user enters a code or restores one, and the device's serial
 * number and network hardware address go to the activation server. The JSON reply decides whether
 * the app moves on to the main movie screen. Views are found in onCreateView and
 * onActivityCreated, while the preferences store, progress dialog and handler are made in onStart.
 * onStart also refills the saved code and, when remember-me is on, activates at once. Flags set
 * from the reply (activated, autoActivate, updateAvailable, forceUpdate) are read later by dialog
 * buttons and by the code that launches the main screen.
 */
package com.jalroza.fivestar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalroza.sstt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the last dialog built by showAlert. Each call replaces it, and callers must call
     * show() themselves.
     */
    private AlertDialog alertDialog;
    private CategoryDatabase prefs;
    private Button activateButton;
    private Button restoreButton;
    private EditText activationCodeField;
    private CheckBox rememberCheckBox;
    private String activationCode;
    private ProgressBar progressBar;
    private LinearLayout contactUs;
    private View rootView;
    /**
     * Set to true only when the server returns status 0 or 1. The OK and Cancel dialog buttons go
     * to the main screen only while it is true.
     */
    private Boolean activated = false;
    /**
     * True when the stored remember_me preference has three characters. That makes onStart
     * activate with the saved code and makes goToMain delay its launch.
     */
    private Boolean autoActivate = false;
    /**
     * When true, a successful activation shows the app update dialog instead of running
     * checkUpdateAndProceed.
     */
    private boolean pendingUpdate = false;
    ServerUrls apiConfig = new ServerUrls();
    /**
     * Set from the update_ch reply field; decides whether checkUpdateAndProceed runs
     * ChannelFetcher before opening the main screen.
     */
    private boolean updateAvailable = false;
    /**
     * Created in onStart. It is shown while channels are refreshed after activation and dismissed
     * when that finishes or fails.
     */
    ProgressDialog progressDialog;
    /**
     * Created in onStart on the thread running it; ChannelFetcher errors are posted through it to
     * show the failure dialog.
     */
    private Handler handler;
    /**
     * Set together with updateUrl when the reply's force_update field is true or yes. Both are
     * passed to the main screen as the UPDATE_APP and UPDATE_URL extras.
     */
    private boolean forceUpdate = false;
    String updateUrl = "";


    /**
     * Used by both Volley error listeners. It shows the server-unavailable alert and brings back
     * the activate button in place of the progress bar; the restore button is left as it was.
     */
    private void showConnectionError() {
        showAlert(MyApplication.getAppContext().getString(R.string.txt_connection_error), MyApplication.getAppContext().getString(R.string.txt_server_not_available));
        alertDialog.show();
        progressBar.setVisibility(View.GONE);
        activateButton.setVisibility(View.VISIBLE);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        // When no view has focus, getCurrentFocus returns null and the resulting exception is
        // swallowed, so the call does nothing.
        try {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e){

        }
    }

    /**
     * Closes the progress dialog if one exists and reports the refresh outcome; in the shown code
     * it is called only with false, from checkUpdateAndProceed.
     */
    private void showDatabaseUpdateResult(Boolean status) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (status) {
            showAlert(MyApplication.getAppContext().getString(R.string.txt_database_update), MyApplication.getAppContext().getString(R.string.txt_database_updated_successfully));
        } else {
            showAlert(MyApplication.getAppContext().getString(R.string.txt_database_update), MyApplication.getAppContext().getString(R.string.txt_database_update_error));
        }
        alertDialog.show();
    }

    /**
     * Parses the activation reply, stores the account fields in AccountInfo, then branches on
     * status: 0 and 1 accept the code, and 2 to 5 show the server's message. Any other value shows
     * a generic cannot-connect error. A missing required key (status, message, username, password,
     * expire, code_id, user_agent) throws JSONException into the outer catch, so nothing after it
     * runs or is saved.
     */
    private void handleActivationResponse(String response) {
        try {
            if (response != "") {
                JSONObject obj = new JSONObject(response);
                int status = obj.getInt("status");
                String message = "" + obj.getString("message");
                // Update flags are optional. If update_ch is absent, the exception also skips the
                // force_update check, and both flags keep their previous values. For example,
                // update_ch "yes" sets updateAvailable, while "1" leaves it unchanged.
                try {
                    if (obj.getString("update_ch").equals("true") || obj.getString("update_ch").equals("yes")) {
                        updateAvailable = true;
                    }
                    if (obj.getString("force_update").equals("true") || obj.getString("force_update").equals("yes")) {
                        forceUpdate = true;
                        updateUrl = obj.getString("update_url");
                    }
                } catch (Exception ex) {

                }
                AccountInfo.getInstance().username = obj.getString("username");
                AccountInfo.getInstance().password = obj.getString("password");
                AccountInfo.getInstance().expireDate = obj.getString("expire");
                AccountInfo.getInstance().codeId = obj.getString("code_id");
                AccountInfo.getInstance().userAgent = obj.getString("user_agent");
                // host is optional and keeps its earlier value when absent.
                try {
                    AccountInfo.getInstance().host = obj.getString("host");
                } catch (Exception e) {

                }
                try {
                    AccountInfo.getInstance().apkPage = obj.getString("apk_page");
                } catch (Exception e) {
                    // Without apk_page a fixed default page is stored, so showUpdateDialog still
                    // has an address to open.
                    AccountInfo.getInstance().apkPage = "http://google.com";
                }
                // Account data is persisted before the status is checked, so it is saved even for
                // rejected codes.
                AccountInfo.getInstance().save();
                switch (status) {
                    // Accepted: the code is stored under activation_code so onStart can refill it
                    // next time. activated lets the dialog buttons reach the main screen.
                    case 0:
                        progressBar.setVisibility(View.GONE);
                        activateButton.setVisibility(View.VISIBLE);
                        restoreButton.setVisibility(View.VISIBLE);
                        prefs.setValue("activation_code", activationCode);
                        AccountInfo.getInstance().code = activationCode;
                        activated = true;
                        // Status 0 also builds a congratulations dialog into alertDialog, with the
                        // expiry date appended to the server message.
                        String extra = MyApplication.getAppContext().getString(R.string.txt_your_account_expires);
                        showAlert(MyApplication.getAppContext().getString(R.string.txt_congratulations), message + ".\n" + extra + AccountInfo.getInstance().expireDate);
                        if (pendingUpdate) {
                            showUpdateDialog();
                        } else {
                            // The progress dialog stays up until checkUpdateAndProceed dismisses
                            // it.
                            progressDialog.show();
                            checkUpdateAndProceed();
                        }
                        break;
                    // Handled like status 0, but without the congratulations dialog.
                    case 1:
                        progressBar.setVisibility(View.GONE);
                        activateButton.setVisibility(View.VISIBLE);
                        restoreButton.setVisibility(View.VISIBLE);
                        prefs.setValue("activation_code", activationCode);
                        AccountInfo.getInstance().code = activationCode;
                        activated = true;
                        if (pendingUpdate) {
                            showUpdateDialog();
                        } else {
                            progressDialog.show();
                            checkUpdateAndProceed();
                        }
                        break;
                    // Statuses 2 through 5 are handled the same way: the controls return and the
                    // server's own message is shown. activated is cleared, so OK only closes the
                    // dialog.
                    case 2:
                        progressBar.setVisibility(View.GONE);
                        activateButton.setVisibility(View.VISIBLE);
                        restoreButton.setVisibility(View.VISIBLE);
                        rootView.setVisibility(View.VISIBLE);
                        activated = false;
                        showAlert(MyApplication.getAppContext().getString(R.string.txt_error), message);
                        alertDialog.show();
                        break;
                    case 3:
                        progressBar.setVisibility(View.GONE);
                        activateButton.setVisibility(View.VISIBLE);
                        restoreButton.setVisibility(View.VISIBLE);
                        rootView.setVisibility(View.VISIBLE);
                        activated = false;
                        showAlert(MyApplication.getAppContext().getString(R.string.txt_error), message);
                        alertDialog.show();
                        break;
                    case 4:
                        progressBar.setVisibility(View.GONE);
                        activateButton.setVisibility(View.VISIBLE);
                        restoreButton.setVisibility(View.VISIBLE);
                        rootView.setVisibility(View.VISIBLE);
                        activated = false;
                        showAlert(MyApplication.getAppContext().getString(R.string.txt_error), message);
                        alertDialog.show();
                        break;
                    case 5:
                        progressBar.setVisibility(View.GONE);
                        activateButton.setVisibility(View.VISIBLE);
                        restoreButton.setVisibility(View.VISIBLE);
                        rootView.setVisibility(View.VISIBLE);
                        activated = false;
                        showAlert(MyApplication.getAppContext().getString(R.string.txt_error), message);
                        alertDialog.show();
                        break;
                    // Unknown statuses, such as -1 or 6, show a local cannot-connect text instead
                    // of the server message.
                    default:
                        progressBar.setVisibility(View.GONE);
                        activateButton.setVisibility(View.VISIBLE);
                        restoreButton.setVisibility(View.VISIBLE);
                        rootView.setVisibility(View.VISIBLE);
                        activated = false;
                        showAlert(MyApplication.getAppContext().getString(R.string.txt_error), MyApplication.getAppContext().getString(R.string.txt_cant_connect_server));
                        alertDialog.show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog without showing it. The title goes into the builder and into a custom
     * title view inflated from alert_title, which replaces it. OK closes the dialog and also opens
     * the main screen if activated is true at click time.
     */
    private void showAlert(String title, String message) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(title)
                .setMessage(message)
                .setCancelable(true);
        alert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activated) {
                    goToMain();
                }
            }
        });
        View titleView = View.inflate(getActivity(), R.layout.alert_title, null);
        TextView titleText = (TextView) titleView.findViewById(R.id.txtTitle);
        titleText.setText(title);
        alert.setCustomTitle(titleView);
        alertDialog = alert.create();
    }

    /**
     * Without a network, reports the problem at once and restores the activate button. Otherwise
     * it sends a GET with mode=active, the entered code, serial number, hardware address and app
     * version name, and hands the reply to handleActivationResponse.
     */
    private void activate() {
        if (!MyApplication.isNetworkConnected()) {
            showAlert(MyApplication.getAppContext().getString(R.string.txt_connection_error), MyApplication.getAppContext().getString(R.string.txt_check_internet_connection));
            alertDialog.show();
            progressBar.setVisibility(View.GONE);
            activateButton.setVisibility(View.VISIBLE);
        } else {
            String identifier = MyApplication.getStoredMacAddress();

            // When the stored address is null or equals this fixed value, the wlan0 address is
            // read instead.
            if (identifier == null || identifier.equals("02:00:00:00:00:00")) {
                identifier = MyApplication.getMacAddress2("wlan0");
            }
            if (identifier == "") {
                identifier = MyApplication.getMacAddress2("eth0");
            }
            String serialNumber = MyApplication.getSerialNumber();
            MyApplication.getDefaultIp();
            Log.i("MAC :", identifier + "");
            Log.i("SN :", serialNumber + "");
            // If the package lookup fails, an empty version string is sent.
            String vcode = "";
            try {
                vcode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.i("App_Version", vcode);
            // Network or HTTP failures go to showConnectionError instead of the reply handler.
            VolleySingleton.getInstance().getRequestQueue().add(new StringRequest(Request.Method.GET, apiConfig.getApiUrl() + "?mode=active&code=" + Uri.encode(activationCode) + "&sn=" + serialNumber + "&mac=" + identifier + "&app_ver="+vcode, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    handleActivationResponse(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    showConnectionError();
                }
            }));
        }
    }

    /**
     * Asks the server for the code already bound to this device, using mode=restore and the same
     * serial and address as activate. Status 100 puts the returned code into the input field
     * without activating; any other status shows the server message in a toast.
     */
    private void restoreActivationCode() {
        String identifier = MyApplication.getStoredMacAddress();
        if (identifier == null || identifier.equals("02:00:00:00:00:00")) {
            identifier = MyApplication.getMacAddress2("wlan0");
        }
        if (identifier == "") {
            identifier = MyApplication.getMacAddress2("eth0");
        }
        String serialNumber = MyApplication.getSerialNumber();
        MyApplication.getDefaultIp();
        Log.i("MAC :", identifier + "");
        Log.i("SN :", serialNumber + "");
        VolleySingleton.getInstance().getRequestQueue().add(new StringRequest(Request.Method.GET, apiConfig.getApiUrl() + "?mode=restore&code=restore&sn=" + serialNumber + "&mac=" + identifier, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");
                    if (status == 100) {
                        activationCodeField.setText(obj.getString("code"));
                    } else {
                        Toast.makeText(getActivity(), obj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the try, so the controls come back even when the reply isn't valid
                // JSON.
                progressBar.setVisibility(View.GONE);
                activateButton.setVisibility(View.VISIBLE);
                restoreButton.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showConnectionError();
            }
        }));
    }

    /**
     * With autoActivate, waits 1000 ms, then starts the main screen from the application context
     * in a new task with the update extras. The launch is skipped if the fragment has detached by
     * then. Otherwise it starts the main screen straight from the activity without those extras.
     */
    private void goToMain() {
        if (autoActivate) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    Activity activity = getActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity.getApplicationContext(), MoviesMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("UPDATE_APP", forceUpdate);
                        intent.putExtra("UPDATE_URL", updateUrl);
                        activity.getApplication().startActivity(intent);
                    }
                }
            }, 1000);
        } else {
            getActivity().startActivity(new Intent(getActivity().getApplicationContext(), MoviesMainActivity.class));
        }
    }

    /**
     * Opens the main screen, first refreshing channels through ChannelFetcher when updateAvailable
     * is set. onReady leads to the same launch as the no-update branch, and onError shows the
     * failure dialog instead of moving on. In both launch paths a null activity means nothing is
     * started.
     */
    private void checkUpdateAndProceed() {
        ChannelFetcher databaseUpdater = new ChannelFetcher(new ChannelFetcher.Callback() {
            @Override
            public void onReady() {
                if (progressDialog != null)
                    progressDialog.dismiss();

                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity.getApplicationContext(), MoviesMainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("UPDATE_APP", forceUpdate);
                    intent.putExtra("UPDATE_URL", updateUrl);
                    activity.getApplication().startActivity(intent);
                }
            }

            @Override
            public void onError() {
                // Posted through handler so the dialog is built on the thread that created the
                // handler in onStart.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDatabaseUpdateResult(false);
                    }
                });
            }
        });
        if (updateAvailable) {
            databaseUpdater.start();
        } else {
            if (progressDialog != null)
                progressDialog.dismiss();

            Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent(activity.getApplicationContext(), MoviesMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("UPDATE_APP", forceUpdate);
                intent.putExtra("UPDATE_URL", updateUrl);
                activity.getApplication().startActivity(intent);
            }
        }
    }

    /**
     * OK opens the apk_page address stored by handleActivationResponse through a view intent.
     * Cancel continues to the main screen only when activated is true.
     */
    private void showUpdateDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(MyApplication.getAppContext().getString(R.string.txt_update))
                .setMessage(R.string.txt_new_update_avaliable)
                .setCancelable(true);
        alert.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(AccountInfo.getInstance().apkPage));
                startActivity(i);
            }
        }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (activated) {
                    goToMain();
                }
            }
        });
        View titleView = View.inflate(getActivity(), R.layout.alert_title, null);
        TextView titleText = (TextView) titleView.findViewById(R.id.txtTitle);
        titleText.setText(R.string.txt_update);
        alert.setCustomTitle(titleView);
        alert.create().show();
    }

    /**
     * Walks the view tree recursively and gives every non-EditText view a touch listener that
     * hides the keyboard. Returning false lets the touch continue to the view's normal handling.
     * Any touch listener already set on those views is replaced.
     */
    public void hideKeyboardOnTouch(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(getActivity());
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboardOnTouch(innerView);
            }
        }
    }

    /**
     * Runs after onCreateView, so getView() returns the inflated layout here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activateButton = (Button) getView().findViewById(R.id.btn_activate);
        restoreButton = (Button) getView().findViewById(R.id.btn_restore_key);
        activationCodeField = (EditText) getView().findViewById(R.id.txt_activation_code);
        activateButton.setOnClickListener(this);
        restoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A blank or whitespace-only code is ignored; otherwise the untrimmed text is sent. Both
        // buttons hide behind the progress bar until the reply arrives.
        if (v.getId() == activateButton.getId()) {
            if (activationCodeField.getText().toString().trim().length() != 0) {
                activateButton.setVisibility(View.GONE);
                restoreButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                activationCode = activationCodeField.getText().toString();
                activate();
            }
        } else if (v.getId() == restoreButton.getId()) {
            activateButton.setVisibility(View.GONE);
            restoreButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            restoreActivationCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_activation, container, false);
        // rootView is reused by onStart and the error branches, which make it visible again.
        rootView = view;
        progressBar = (ProgressBar) view.findViewById(R.id.pbar);
        contactUs = (LinearLayout) view.findViewById(R.id.contact_us);
        contactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(apiConfig.getContactUrl()));
                startActivity(i);
            }
        });
        return view;
    }

    /**
     * Runs each time the fragment starts, so the preferences, dialog and handler are recreated and
     * auto-activation can repeat.
     */
    @Override
    public void onStart() {
        super.onStart();
        prefs = new CategoryDatabase(getActivity());
        String key = prefs.get("activation_code");
        activationCode = prefs.get("activation_code");
        rememberCheckBox = (CheckBox) rootView.findViewById(R.id.remember);
        rememberCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    prefs.setValue("remember_me", "yes");
                } else {
                    prefs.setValue("remember_me", "no");
                }
            }
        });
        // A stored text of "null" is treated as no saved code.
        if (key.equals("null")) {
            key = "";
        }
        activationCodeField.setText(key);

        // Only a three-character value such as "yes" enables auto-activation. "no" has 2, so
        // unchecking the box turns it off for the next start.
        if (prefs.get("remember_me").trim().length() == 3) {
            autoActivate = true;
        } else {
            autoActivate = false;
        }

        // activate() only queues the request here. Volley delivers the reply after onStart
        // returns, by which point progressDialog and handler below exist.
        if (autoActivate) {
            activate();
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(MyApplication.getAppContext().getString(R.string.txt_updating_system_database));
        View title = View.inflate(getActivity(), R.layout.alert_title, null);
        TextView titleText = (TextView) title.findViewById(R.id.txtTitle);
        titleText.setText("Please wait ...");
        progressDialog.setCustomTitle(title);
        handler = new Handler();
        hideKeyboardOnTouch(rootView);
    }
}
