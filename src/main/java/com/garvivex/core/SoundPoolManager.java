/*
 * Plays the call sounds from one shared instance. The constructor looks up the default ringtone
 * once, and playRinging and stopRinging start and stop it under the playing flag, so repeated
 * calls do nothing. playDisconnect stops any ringing before it sounds a short tone from a
 * ToneGenerator that is made on first use. release stops the ringing, frees the tone generator and
 * clears the static instance, so the next getInstance builds a new manager with a new ringtone
 * lookup.
 */
package com.garvivex.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.os.Build;

/**
 * Call sounds for TwilioCallActivity: the device's default ringtone while a call rings, and a short
 * tone when a call is hung up. No sound files of the app's own are used. One instance at a time;
 * after release the next getInstance makes a new one.
 */
public class SoundPoolManager {

    private static final int DISCONNECT_TONE_MS = 300;

    private static SoundPoolManager instance;

    /**
     * Null when the device has no default ringtone.
     */
    private final Ringtone ringtone;
    private ToneGenerator toneGenerator;
    private boolean playing = false;

    private SoundPoolManager(Context context) {
        // Looked up only once per instance, so a change of the default ringtone is picked up only
        // after release and a new getInstance.
        ringtone = RingtoneManager.getRingtone(context.getApplicationContext(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // setLooping exists only from Android 9, which is why the version is checked.
        if (ringtone != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ringtone.setLooping(true);
        }
    }

    public static SoundPoolManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPoolManager(context);
        }
        return instance;
    }

    /**
     * Does nothing while already ringing. Below Android 9 the ringtone plays once, as it cannot
     * loop there.
     */
    public void playRinging() {
        if (!playing && ringtone != null) {
            ringtone.play();
            playing = true;
        }
    }

    public void stopRinging() {
        // ringtone is non-null here, because playing only becomes true after play() ran on a
        // non-null ringtone.
        if (playing) {
            ringtone.stop();
            playing = false;
        }
    }

    /**
     * Stops the ringing and plays the hang-up tone on the call audio stream.
     */
    public void playDisconnect() {
        stopRinging();
        if (toneGenerator == null) {
            // Created lazily and kept for later disconnects until release frees it.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME);
        }
        // The tone stops by itself after DISCONNECT_TONE_MS milliseconds.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_NACK, DISCONNECT_TONE_MS);
    }

    public void release() {
        stopRinging();
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
        // Without this, getInstance would keep handing out the released manager.
        instance = null;
    }
}
