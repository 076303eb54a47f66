/*
 * Stand-in for a LibVLC media item. The real engine is native (no JVM build exists), so this
 * plain class opens nothing: it only judges whether the source looks playable (an existing
 * file, or a Uri with a streaming scheme) so the stand-in player can raise an error otherwise.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.io.File;

public class Media {
    final boolean playable;

    public Media(LibVLC libVLC, Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme != null) {
            scheme = scheme.toLowerCase();
        }
        playable = "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)
                || "rtsp".equals(scheme) || "rtmp".equals(scheme) || "udp".equals(scheme);
    }

    public Media(LibVLC libVLC, String path) {
        playable = path != null && new File(path).exists();
    }

    /** Gives up the caller's hold on the media; the stand-in holds nothing native to free. */
    public void release() {
    }

    /** Length in ms; the stand-in cannot know a stream's length, so it is always 0. */
    public long getDuration() {
        return 0;
    }
}
