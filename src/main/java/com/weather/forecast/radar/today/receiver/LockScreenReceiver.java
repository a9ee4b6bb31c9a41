/*
 * Starts the lock-screen service only after negotiating audio focus. When the lock screen is
 * disabled, it disables it again and stops. Otherwise it requests voice-call audio focus and lets
 * the focus callback decide what happens. Full loss, duckable loss or gain starts the service (if
 * any address is stored) and abandons focus. Transient loss waits 100 ms and disables the lock
 * screen if the phone is ringing or in a call. The two fields share per-instance state between the
 * request and the callbacks.
 */
package com.weather.forecast.radar.today.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.content.ContextCompat;

import com.utility.DebugLog;
import com.weather.forecast.radar.today.database.ApplicationModules;
import com.weather.forecast.radar.today.database.PreferenceHelper;
import com.weather.forecast.radar.today.helpers.WeatherUtils;
import com.weather.forecast.radar.today.service.LockScreenService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * Set in onReceive and cleared once focus is abandoned. While non-null, focus has not yet been
     * released through this receiver.
     */
    private AudioManager audioManager;
    /**
     * Kept so abandonAudioFocus receives the same listener object that was registered.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        // KHÔNG bật ->
        if(!PreferenceHelper.isLockScreenEnable(context)){
            WeatherUtils.disableLockScreen(context);
            return;
        }

        String action = intent.getAction();
        DebugLog.loge("action: " + action);

        // Must be assigned before requestAudioFocus, which uses it directly.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The application context is passed because the callbacks can run after onReceive has
        // returned.
        requestAudioFocus(context.getApplicationContext(), action);
    }

    private void releaseFocusAndStartService(Context context, String action) {
        if (context == null)
            return;

        try {
            DebugLog.loge("");
            Intent serviceIntent = new Intent(context, LockScreenService.class);
            // The service is started only when at least one address is stored. Focus is abandoned
            // either way.
            if (!ApplicationModules.getAddressList(context).isEmpty())
                ContextCompat.startForegroundService(context, serviceIntent);

            if (audioManager != null) {
                // Abandons the focus held by the listener. The field is then cleared, so later
                // calls skip this block.
                audioManager.abandonAudioFocus(focusListener);
                audioManager = null;
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    public void requestAudioFocus(Context context, String action) {
        // The listener is assigned inline, so the field holds exactly the object given to the
        // system. The service starts only from the callbacks, never from the request result.
        audioManager.requestAudioFocus(focusListener = i -> onAudioFocusChange(context, action, i), AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
    }

    private void onAudioFocusChange(Context context, String action, int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            releaseFocusAndStartService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
            // Waits 100 ms before reading the audio mode, then checks it on a separate
            // single-thread executor.
            worker.schedule(() -> handleDeferredFocus(context), 100, TimeUnit.MILLISECONDS);
            // The delayed task still runs after shutdown, which then ends the thread.
            worker.shutdown();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            DebugLog.loge("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            releaseFocusAndStartService(context, action);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            releaseFocusAndStartService(context, action);
        }
    }

    private void handleDeferredFocus(Context context) {
        DebugLog.loge("onAudioFocusChange defer mode = " + audioManager.getMode());
        // Only ringtone and in-call modes disable the lock screen. Any other mode leaves it
        // unchanged, and the service is not started on this path.
        switch (audioManager.getMode()) {
            case AudioManager.MODE_RINGTONE:
            case AudioManager.MODE_IN_CALL:
                WeatherUtils.disableLockScreen(context);
        }
    }

}
