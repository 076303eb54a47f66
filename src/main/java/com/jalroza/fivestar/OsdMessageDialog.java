/*
 * Shows a text message with a reply box in a platform AlertDialog. When OK is pressed it clears
 * MyApplication.osdMessageShowing and sends the reply to the server. The caller sets message
 * before showing the dialog; onCreateDialog fetches the shared Volley queue and keeps the reply
 * field so that sendReply can read both later. The reply goes out as a GET request whose response
 * is only logged.
 */
package com.jalroza.fivestar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalroza.sstt.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

public class OsdMessageDialog extends DialogFragment {
    private VolleySingleton appManager;
    private RequestQueue requestQueue;
    private EditText replyField;

    /**
     * Set by the caller before the dialog is shown; it is read once when the dialog is built.
     */
    public String message;
    ServerUrls endpoints = new ServerUrls();

    private void sendReply() {
        Log.i("OSD Service", "Function");
        String storedMac = MyApplication.getStoredMacAddress();
        if (storedMac == null || storedMac.equals("02:00:00:00:00:00")) {
            storedMac = MyApplication.getMacAddress2("wlan0");
        }
        if ("".equals(storedMac)) storedMac = MyApplication.getMacAddress2("eth0");

        String reply;
        try {
            // URL-encoded so spaces, ampersands and other reserved characters stay inside the
            // reply parameter; Java guarantees UTF-8, so the raw-text fallback does not run in
            // practice.
            reply = URLEncoder.encode(replyField.getText().toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            reply = replyField.getText().toString();
        }

        // The reply goes out with fixed mac and sn values and read=1, and the account is
        // identified by code and code_id.
        String url = endpoints.getApiUrl()
                + "?mode=osd&code="+AccountInfo.getInstance().code
                + "&code_id="+AccountInfo.getInstance().codeId
                + "&mac=osd&sn=osd&read=1&reply="+reply;
        Log.i("URL", ""+url);
        StringRequest request = new StringRequest(
                Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("Response", response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("Error", ""+error.getMessage());
                    }
                }
        );
        // 20 second timeout and no retries; a failed reply is only logged and is not resent.
        request.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(request);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        appManager = VolleySingleton.getInstance();
        requestQueue = appManager.getRequestQueue();

        View layout = getActivity().getLayoutInflater().inflate(R.layout.fragment_osd_message_dialog, null);
        TextView msgField = (TextView) layout.findViewById(R.id.txt_message);
        msgField.setText(message);
        replyField = (EditText) layout.findViewById(R.id.txt_reply);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Message")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Cleared before the request is sent, so the flag drops even if the
                        // request fails.
                        MyApplication.osdMessageShowing = false;
                        sendReply();
                    }
                });
        return builder.create();
    }
}
