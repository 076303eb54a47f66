package com.jalroza.fivestar;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalroza.sstt.R;

import java.io.IOException;

/**
 * Settings: background, player, language, lock password, about and help.
 */
public class SettingsActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backgroundView;
    private ServerUrls serverUrls = new ServerUrls();

    private void showBackground() {
        String bg = MyApplication.session.getValue("bg");
        try {
            backgroundView.setImageBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.parse(bg)));
        } catch (IOException e) {
            backgroundView.setImageResource(R.drawable.main_background);
        }
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void askPassword(final int mode) {
        PasswordDialog passwordDialog = new PasswordDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("MODE", mode);
        passwordDialog.setArguments(bundle);
        passwordDialog.setResultListener(new PasswordDialog.PasswordResultListener() {
            @Override
            public void onResult(boolean result) {
                if (mode == 1 && result) {
                    askPassword(2);
                } else if (mode == 1) {
                    Toast.makeText(SettingsActivity.this, "Wrong Password", Toast.LENGTH_LONG).show();
                }
            }
        });
        passwordDialog.show(getSupportFragmentManager(), "password_fragment");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        backgroundView = (ImageView) findViewById(R.id.activityBG);
        showBackground();
        int[] buttons = {R.id.btn_background, R.id.btn_player, R.id.btn_language, R.id.btn_change_password, R.id.btn_about, R.id.btn_help};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_background) {
            new BackgroundDialogFragment().show(getSupportFragmentManager(), "background");
        } else if (id == R.id.btn_player) {
            new ChangePlayerDialogFragment().show(getSupportFragmentManager(), "player");
        } else if (id == R.id.btn_language) {
            new LanguageDialogFragment().show(getSupportFragmentManager(), "language");
        } else if (id == R.id.btn_change_password) {
            askPassword(1);
        } else if (id == R.id.btn_about) {
            openUrl(serverUrls.getAboutUrl());
        } else if (id == R.id.btn_help) {
            openUrl(serverUrls.getHelpUrl());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            MyApplication.session.saveSetting("bg", data.getData().toString());
            showBackground();
        }
    }
}
