/*
 * Builds a dialog for choosing the screen background: one button asks the system for an image,
 * another restores the built-in background, and a cancel button closes it. The picked image goes
 * back to the hosting activity, not to this fragment, because the picker is started from the
 * activity. The reset path writes the "bg" setting and updates the activity's background view
 * itself.
 */
package com.jalroza.fivestar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalroza.sstt.R;

public class BackgroundDialogFragment extends DialogFragment {

    private Button browseButton, defaultButton;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = this.getActivity().getLayoutInflater();

        // Both views are inflated with a null parent because the AlertDialog, not a container,
        // hosts them.
        View customView = inflater.inflate(R.layout.dialog_choose_background, null);
        View customTitle = inflater.inflate(R.layout.alert_title, null);
        TextView txtTitle = (TextView) customTitle.findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.txt_background);

        browseButton = (Button) customView.findViewById(R.id.btn_browse);
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                // Request code 1 is what the hosting activity's onActivityResult receives with the
                // picked image; the dialog closes at once without waiting for the pick.
                getActivity().startActivityForResult(intent, 1);
                BackgroundDialogFragment.this.dismiss();
            }
        });

        defaultButton = (Button) customView.findViewById(R.id.btn_default);
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The literal string "null" is stored, not a Java null, as the marker for the
                // default background.
                MyApplication.session.saveSetting("bg", "null");
                // The activity may lack an activityBG view, hence the check; the saved setting
                // changes either way.
                ImageView bgImage = (ImageView) getActivity().findViewById(R.id.activityBG);
                if(bgImage != null) {
                    bgImage.setImageResource(R.drawable.bg);
                }
                BackgroundDialogFragment.this.dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCustomTitle(customTitle);
        builder.setView(customView)
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        BackgroundDialogFragment.this.dismiss();
                    }
                });

        return builder.create();
    }
}
