/*
 * Stand-in for the LibVLC media player. The real engine is native (no JVM build exists), so
 * this plain class decodes nothing: it keeps the playing flag, the time (ms) and the position
 * (0..1), and posts the matching events to the listener on the main thread. While playing, the
 * time follows the main looper's clock (SystemClock.uptimeMillis) with a TimeChanged event
 * each second. A media that does not look playable makes play() raise EncounteredError.
 * EndReached is never raised by the stand-in itself.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class MediaPlayer {

    public static class Event extends VLCEvent {
        // Small values on purpose: none may equal the literal event types the app also checks.
        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int Stopped = 3;
        public static final int TimeChanged = 4;
        public static final int EndReached = 5;
        public static final int EncounteredError = 6;

        public Event(int type) {
            super(type);
        }
    }

    public interface EventListener {
        void onEvent(VLCEvent event);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IVLCVout vout = new IVLCVout();
    private EventListener listener;
    private Media media;
    private boolean playing;
    private boolean paused;
    /** Time in ms when the clock was last read (or set); while playing, the base of getTime. */
    private long time;
    /** uptimeMillis at which {@link #time} was taken, while playing. */
    private long timeBase;
    private float position;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (playing) {
                raise(Event.TimeChanged);
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public Media getMedia() {
        return media;
    }

    public void play() {
        if (playing) {
            return;
        }
        if (media == null || !media.playable) {
            paused = false;
            raise(Event.EncounteredError);
            return;
        }
        playing = true;
        paused = false;
        timeBase = SystemClock.uptimeMillis();
        raise(Event.Playing);
        mainHandler.removeCallbacks(ticker);
        mainHandler.postDelayed(ticker, 1000);
    }

    public void pause() {
        if (!playing) {
            return;
        }
        time = getTime();
        playing = false;
        paused = true;
        mainHandler.removeCallbacks(ticker);
        raise(Event.Paused);
    }

    public void stop() {
        boolean started = playing || paused;
        playing = false;
        paused = false;
        time = 0;
        position = 0;
        mainHandler.removeCallbacks(ticker);
        if (started) {
            raise(Event.Stopped);
        }
    }

    /** Frees the player: it stops without an event and raises none from then on. */
    public void release() {
        playing = false;
        paused = false;
        mainHandler.removeCallbacks(ticker);
        listener = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getTime() {
        if (playing) {
            return time + (SystemClock.uptimeMillis() - timeBase);
        }
        return time;
    }

    public void setTime(long time) {
        this.time = Math.max(0, time);
        timeBase = SystemClock.uptimeMillis();
        raise(Event.TimeChanged);
    }

    public float getPosition() {
        long duration = media == null ? 0 : media.getDuration();
        if (duration > 0) {
            return Math.min(1f, (float) getTime() / duration);
        }
        return position;
    }

    public void setPosition(float position) {
        this.position = Math.max(0f, Math.min(1f, position));
        long duration = media == null ? 0 : media.getDuration();
        if (duration > 0) {
            time = (long) (this.position * duration);
            timeBase = SystemClock.uptimeMillis();
        }
        raise(Event.TimeChanged);
    }

    /** Posts an event of the given type to the current listener on the main thread. */
    private void raise(final int type) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener current = listener;
                if (current != null) {
                    current.onEvent(new Event(type));
                }
            }
        });
    }
}
