/*
 * Asks for the lock password and reports a boolean to the listener when OK is pressed. The MODE
 * argument picks the behaviour: 0 and 1 compare the entry with the session's lock_pass value and
 * differ only in title and hint, while 2 stores the entry as the new password and reports true.
 * The caller must pass an arguments bundle and set the result listener before showing the dialog.
 */
package com.jalroza.fivestar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalroza.sstt.R;

public class PasswordDialog extends DialogFragment {
    public interface PasswordResultListener{
        public void onResult(boolean result);
    }
    private EditText passwordField;
    private TextView hintView;
    private int mode;

    private PasswordResultListener callback;
    /**
     * Exact string match, so case and surrounding spaces count.
     */
    private boolean checkPassword() {
        String pass = MyApplication.session.getValue("lock_pass");
        if (passwordField.getText().toString().equals(pass))
            return  true;
        return false;
    }
    private boolean submit() {
        boolean result = false;
        switch (mode) {
            case 0:
                result = checkPassword();
                break;
            case 1:
                result = checkPassword();
                break;
            case 2:
                result = savePassword();
                break;
            // Any other mode reports false.
            default:;
        }
        return result;
    }
    /**
     * Saves whatever was typed, an empty entry included, and reports success unconditionally.
     */
    private boolean savePassword() {
        MyApplication.session.setValue("lock_pass", passwordField.getText().toString());
        return true;
    }
    public void setResultListener(PasswordResultListener l) {
        callback = l;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (after a rotation, say), the dialog has lost the listener that its
        // screen set: it closes, and the screen opens a new one when asked.
        if (callback == null) dismiss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments must not be null; a bundle without MODE yields 0, the plain password check.
        mode = getArguments().getInt("MODE");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.fragment_password, null);
        passwordField = (EditText) layout.findViewById(R.id.txt_password);
        hintView = (TextView) layout.findViewById(R.id.txt_hint);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(layout)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // submit runs only on OK, so the listener hears nothing if the dialog is
                        // closed another way.
                        callback.onResult(submit());
                    }
                });

        // Title and hint follow the mode; an unknown mode leaves the dialog untitled and the hint
        // as the layout defines it.
        switch (mode) {
            case 0:
                builder.setTitle(R.string.txt_enter_password);
                hintView.setText(R.string.txt_enter_lock_password);
                break;
            case 1:
                builder.setTitle(R.string.txt_change_password);
                hintView.setText(R.string.txt_enter_old_lock_password);
                break;
            case 2:
                builder.setTitle(R.string.txt_change_password);
                hintView.setText(R.string.txt_enter_new_lock_password);
                break;
            default:;
        }
        return builder.create();
    }
}
