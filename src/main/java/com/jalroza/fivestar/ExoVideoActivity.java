package com.jalroza.fivestar;

import android.app.Activity;
import android.os.Bundle;
import android.view.SurfaceView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import java.util.List;

/**
 * Plays a live channel with ExoPlayer: the list comes from CATEGORY_ID (-2 favorites, -1 all,
 * else that category) and CHANNEL_ID is the position in it, as in VideoActivity.
 */
public class ExoVideoActivity extends Activity {
    private SurfaceView videoSurface;
    private ExoPlayer player;
    private Channel channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoSurface = new SurfaceView(this);
        setContentView(videoSurface);
        int categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
        List<Channel> channels;
        switch (categoryId) {
            case -2:
                channels = MyApplication.session.getFavoriteChannels();
                break;
            case -1:
                channels = MyApplication.session.getAllChannels();
                break;
            default:
                channels = MyApplication.session.getChannelsByCategory(categoryId);
                break;
        }
        channel = channels.get(getIntent().getIntExtra("CHANNEL_ID", 0));
        setTitle(channel.name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        player = new ExoPlayer.Builder(this).build();
        player.setVideoSurfaceView(videoSurface);
        player.setMediaItem(MediaItem.fromUri(channel.streamUrl));
        player.prepare();
        player.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.release();
        player = null;
    }
}
