/*
 * Answers speaker directives through AudioManager, always on the music stream, and looks up the
 * audio service again on every call. The getters report the volume range, the current level and
 * the mute state. The two setters change the stream with the system volume panel shown, then wake
 * the TV so the change is visible.
 */
package com.ixlalor.tv.directive;

import android.content.Context;
import android.media.AudioManager;
import android.os.RemoteException;

import com.ixlalor.tv.AlexaService;
import com.ixlalor.tv.alexa.IPowerController;
import com.ixlalor.tv.alexa.ISmarthomeService;
import com.ixlalor.tv.alexa.directive.SpeakerInterface;

public class Speaker extends SpeakerInterface {

    public Speaker(Context context, Object arg) {
        super(context, arg);
    }

    @Override
    public int getStreamMaxVolume() {
        AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Together with getStreamMinVolume, this gives the index range that setStreamVolume
        // expects.
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getStreamMinVolume() {
        AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMinVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int getStreamVolume() {
        AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    @Override
    public boolean isStreamMuted() {
        AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isStreamMute(AudioManager.STREAM_MUSIC);
    }

    /**
     * Adjust the speakers mute state.
     *
     * @param mute Set the state of the mute.
     */
    @Override
    public void setMute(boolean mute) {
        AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (mute) {
            // Muting leaves the stored volume index alone, so unmuting restores the previous level
            // rather than the minimum.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, AudioManager.FLAG_SHOW_UI);
        } else {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, AudioManager.FLAG_SHOW_UI);
        }
        // The wake-up runs after the audio change, so the change takes effect even if waking
        // fails.
        tryWakeUpSystem();
    }

    @Override
    public void setStreamVolume(int volume) {
        AudioManager audioManager = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // The volume is an index, not a percentage. It should lie between the minimum and maximum
        // reported above.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
        tryWakeUpSystem();
    }

    /**
     * Ends a screensaver, then wakes the device if it is not interactive. A missing controller or
     * a remote failure is ignored.
     */
    private void tryWakeUpSystem() {
        IPowerController powerController = getPowerController();
        if (powerController == null)
            return;
        try {
            if (powerController.isDreaming()) {
                powerController.stopDreaming();
            }
            if (!powerController.isInteractive()) {
                powerController.wakeUp();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns null when mArg is not an AlexaService, when no smarthome service is bound, or on a
     * RemoteException.
     */
    private IPowerController getPowerController() {
        if (!(mArg instanceof AlexaService)) {
            return null;
        }
        try {
            ISmarthomeService service = ((AlexaService)mArg).getSmarthomeService();
            return service != null ? service.getPowerController() : null;
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }
}
