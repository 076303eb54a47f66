/*
 * Stand-in for the LibVLC engine handle. The real engine is native (no JVM build exists), so
 * this plain class only accepts the calls the app makes; it loads and decodes nothing.
 */
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;

public class LibVLC {
    public LibVLC(Context context, ArrayList<String> options) {
    }

    public void setUserAgent(String name, String http) {
    }

    public void release() {
    }
}
