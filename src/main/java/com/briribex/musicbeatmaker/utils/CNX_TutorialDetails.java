/*
 * Holds one tutorial level as four strings: the label shown in the list, and the button number,
 * sound sequence and duration that the adapter forwards unparsed as intent extras.
 */
package com.briribex.musicbeatmaker.utils;

public class CNX_TutorialDetails {
    String level;
    String button_number;
    String sound_sequence;
    String duration;

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getButton_number() {
        return button_number;
    }

    public void setButton_number(String button_number) {
        this.button_number = button_number;
    }

    public String getSound_sequence() {
        return sound_sequence;
    }

    public void setSound_sequence(String sound_sequence) {
        this.sound_sequence = sound_sequence;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Sets all four fields exactly as passed, with no parsing or null checks.
     */
    public CNX_TutorialDetails(String level, String button_number, String sound_sequence, String duration) {
        this.level=level;
        this.button_number=button_number;
        this.sound_sequence=sound_sequence;
        this.duration=duration;
    }
}
