package com.jalroza.fivestar;

/**
 * One subtitle block of an SRT file. Two cues are equal when they start at the same second.
 */
public class SubtitleCue {
    public int index;
    public int startHour;
    public int startMinute;
    public int startSecond;
    public int endHour;
    public int endMinute;
    public int endSecond;
    public String text;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SubtitleCue)) return false;
        SubtitleCue cue = (SubtitleCue) o;
        return startHour == cue.startHour && startMinute == cue.startMinute && startSecond == cue.startSecond;
    }

    @Override
    public int hashCode() {
        return (startHour * 60 + startMinute) * 60 + startSecond;
    }
}
