/*
 * Shows a radio choice between two video players and stores it in the "diptv" preferences under
 * DEFAULT_PLAYER, where ChannelsFragment reads it when a channel is opened. The stored value,
 * default 1, preselects a button and is copied into MyApplication.defaultPlayer when the dialog
 * opens. Each later change is written at once, so the OK button only closes the dialog.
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

public class ChangePlayerDialogFragment extends DialogFragment {

    RadioGroup playerGroup;
    SharedPreferences prefs;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        prefs = getActivity().getSharedPreferences("diptv", Context.MODE_PRIVATE);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.fragment_change_player, null);
        playerGroup = (RadioGroup) view.findViewById(R.id.player_radio_group);

        // A stored value other than 0 or 1 checks neither button and leaves
        // MyApplication.defaultPlayer as it was.
        switch (prefs.getInt("DEFAULT_PLAYER", 1)) {
            case 0:
                playerGroup.check(R.id.rbtn_exo_player);
                MyApplication.defaultPlayer = 0;
                break;
            case 1:
                playerGroup.check(R.id.rbtn_vlc_player);
                MyApplication.defaultPlayer = 1;
                break;
        }

        // Saves on every change without updating MyApplication.defaultPlayer, so a change is kept
        // however the dialog is closed.
        playerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rbtn_exo_player:
                        prefs.edit().putInt("DEFAULT_PLAYER", 0).apply();
                        break;
                    case R.id.rbtn_vlc_player:
                        prefs.edit().putInt("DEFAULT_PLAYER", 1).apply();
                        break;
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String title = "Select Player";
        builder.setTitle(title)
                .setView(view)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
        return builder.create();
    }
}
