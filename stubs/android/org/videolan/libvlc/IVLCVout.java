/*
 * Stand-in for the LibVLC video output. The real engine is native (no JVM build exists), so
 * this plain class draws nothing: it keeps the view and callbacks, and attachViews /
 * detachViews tell the callbacks that the surfaces were created / destroyed.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

import java.util.ArrayList;

public class IVLCVout {

    public interface Callback {
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth,
                         int visibleHeight, int sarNum, int sarDen);

        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);

        void onHardwareAccelerationError(IVLCVout vlcVout);
    }

    private final ArrayList<Callback> callbacks = new ArrayList<Callback>();
    private SurfaceView videoView;
    private boolean attached;

    IVLCVout() {
    }

    public void setVideoView(SurfaceView view) {
        videoView = view;
    }

    public void addCallback(Callback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void attachViews() {
        attached = true;
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onSurfacesCreated(this);
        }
    }

    public void detachViews() {
        if (!attached) {
            return;
        }
        attached = false;
        for (Callback callback : new ArrayList<Callback>(callbacks)) {
            callback.onSurfacesDestroyed(this);
        }
    }
}
