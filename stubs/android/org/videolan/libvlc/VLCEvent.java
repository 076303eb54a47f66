/*
 * Stand-in for the LibVLC event base class. The real video engine is native (no JVM build
 * exists), so this plain class only carries the event type the app's listeners switch on.
 */
package org.videolan.libvlc;

public class VLCEvent {
    public final int type;

    protected VLCEvent(int type) {
        this.type = type;
    }
}
