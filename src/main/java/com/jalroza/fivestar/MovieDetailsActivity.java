package com.jalroza.fivestar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jalroza.sstt.R;

/**
 * A movie's title and poster, with a Play button that opens the movie player.
 */
public class MovieDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_details);
        ((TextView) findViewById(R.id.txt_movie_title)).setText(getIntent().getStringExtra("MOVIE_TITLE"));
        ((NetworkImageView) findViewById(R.id.img_poster)).setImageUrl(getIntent().getStringExtra("MOVIE_IMAGE_URL"), VolleySingleton.getInstance().getImageLoader());
        findViewById(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MovieDetailsActivity.this, VlcVideoActivity.class);
                intent.putExtra("MOVIE_URL", getIntent().getStringExtra("MOVIE_URL"));
                intent.putExtra("MOVIE_ID", getIntent().getIntExtra("MOVIE_ID", 0));
                startActivity(intent);
            }
        });
    }
}
