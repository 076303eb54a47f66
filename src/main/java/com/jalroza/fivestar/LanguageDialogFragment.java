/*
 * Lets the user pick English, Arabic or Persian, stored as 0, 1 or 2 under LANGUAGE in the "MS"
 * preferences, and restarts the hosting activity so the new value is used. The saved value,
 * default 0, preselects a button when the dialog opens. Nothing is written until OK, and cancel
 * leaves the preference unchanged.
 */
package com.jalroza.fivestar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;

import com.jalroza.sstt.R;

public class LanguageDialogFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_choose_language_dialog, null);

        final RadioGroup languageGroup = (RadioGroup) view.findViewById(R.id.rgroup_language);

        final SharedPreferences prefs = getActivity().getSharedPreferences("MS", Context.MODE_APPEND);
        final SharedPreferences.Editor editor = prefs.edit();

        // A stored value outside 0 to 2 leaves every button unchecked.
        switch (prefs.getInt("LANGUAGE", 0)) {
            case 0:
                languageGroup.check(R.id.rbtn_english);
                break;
            case 1:
                languageGroup.check(R.id.rbtn_arabic);
                break;
            case 2:
                languageGroup.check(R.id.rbtn_persian);
                break;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.txt_choose_language)
                .setView(view)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // If no button is checked nothing is written, but the activity still
                        // restarts.
                        switch (languageGroup.getCheckedRadioButtonId()) {
                            case R.id.rbtn_english:
                                editor.putInt("LANGUAGE", 0);
                                editor.apply();
                                break;
                            case R.id.rbtn_arabic:
                                editor.putInt("LANGUAGE", 1);
                                editor.apply();
                                break;
                            case R.id.rbtn_persian:
                                editor.putInt("LANGUAGE", 2);
                                editor.apply();
                                break;
                        }

                        // restart the activity so the new language takes effect
                        dialogInterface.dismiss();
                        // finish() only schedules the close, so getActivity() still returns the
                        // activity on the next line, and its original intent starts a fresh copy
                        // with the same extras.
                        getActivity().finish();
                        startActivity(getActivity().getIntent());
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Closes without saving; a button checked before cancelling has no effect.
                        dialogInterface.dismiss();
                    }
                });

        return builder.create();
    }
}
