/*
 * Defines eight player states as singleton Thrift enum constants, numbered from 0 for NO_MEDIA
 * through 7 for ERROR, each carrying the integer used on the wire. findByValue and findByName
 * resolve an integer or an exact constant name to the shared instance, so comparing with == works.
 * Anything that matches nothing gives null.
 */
package com.amazon.whisperlink.service.fling.media;

import org.apache.thrift.TEnum;

import java.io.Serializable;

public class SimplePlayerState implements TEnum, Serializable {
    public static final SimplePlayerState NO_MEDIA = new SimplePlayerState(0);
    public static final SimplePlayerState PREPARING_MEDIA = new SimplePlayerState(1);
    public static final SimplePlayerState READY_TO_PLAY = new SimplePlayerState(2);
    public static final SimplePlayerState PLAYING = new SimplePlayerState(3);
    public static final SimplePlayerState PAUSED = new SimplePlayerState(4);
    public static final SimplePlayerState SEEKING = new SimplePlayerState(5);
    public static final SimplePlayerState DONE = new SimplePlayerState(6);
    public static final SimplePlayerState ERROR = new SimplePlayerState(7);
    /**
     * Fixed for each constant. The private constructor keeps these eight as the only instances.
     */
    private final int value;

    private SimplePlayerState(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return this.value;
    }

    /**
     * Out-of-range input such as 8 returns null, so decoded states must be checked for null.
     */
    public static SimplePlayerState findByValue(int value) {
        switch (value) {
            case 0:
                return NO_MEDIA;
            case 1:
                return PREPARING_MEDIA;
            case 2:
                return READY_TO_PLAY;
            case 3:
                return PLAYING;
            case 4:
                return PAUSED;
            case 5:
                return SEEKING;
            case 6:
                return DONE;
            case 7:
                return ERROR;
            default:
                return null;
        }
    }

    /**
     * The name must match exactly, including case, so "Playing" returns null, and so does a null
     * name.
     */
    public static SimplePlayerState findByName(String name) {
        return "NO_MEDIA".equals(name) ? NO_MEDIA : ("PREPARING_MEDIA".equals(name) ? PREPARING_MEDIA : ("READY_TO_PLAY".equals(name) ? READY_TO_PLAY : ("PLAYING".equals(name) ? PLAYING : ("PAUSED".equals(name) ? PAUSED : ("SEEKING".equals(name) ? SEEKING : ("DONE".equals(name) ? DONE : ("ERROR".equals(name) ? ERROR : null)))))));
    }
}
