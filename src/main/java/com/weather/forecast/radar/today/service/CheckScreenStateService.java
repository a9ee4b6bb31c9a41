/*
 * Keeps screen on/off events flowing to a LockScreenReceiver while the service lives. onCreate
 * goes foreground and registers the receiver, and onDestroy unregisters it. On API 26 and above,
 * each start re-posts the ongoing, silent notification.
 */
package com.weather.forecast.radar.today.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.weather.forecast.radar.today.receiver.LockScreenReceiver;
import com.weather.forecast.widget.daily.live.apps.radar.maps.R;

/**
 * Runs while the lock screen is on: keeps a LockScreenReceiver registered for screen on/off for as
 * long as it lives. Started as a foreground service.
 */
public class CheckScreenStateService extends Service {
    private LockScreenReceiver lockScreenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // The service goes foreground before any other work, since a service started as foreground
        // must call startForeground soon after it starts.
        startForegroundNotification();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        lockScreenReceiver = new LockScreenReceiver();
        // Screen on/off broadcasts reach only receivers registered at runtime, which is why this
        // service exists.
        registerReceiver(lockScreenReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification();
        // After the system kills the service, it recreates it, and onCreate registers the receiver
        // again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // The field is cleared after unregistering, so the receiver is unregistered only once.
        if (lockScreenReceiver != null) {
            unregisterReceiver(lockScreenReceiver);
            lockScreenReceiver = null;
        }
        super.onDestroy();
    }

    private void startForegroundNotification() {
        // Below API 26 no channel is made and startForeground is not called.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // Low importance together with no sound, lights or vibration keeps the ongoing
        // notification quiet.
        NotificationChannel channel = new NotificationChannel("weather_check_screen_state", getString(R.string.txt_lock_screen), NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        channel.enableLights(false);
        channel.enableVibration(false);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "weather_check_screen_state")
                .setContentTitle(getString(com.utility.R.string.app_name))
                .setContentText(getString(R.string.txt_lock_screen))
                .setSmallIcon(R.drawable.ic_lock)
                .setOngoing(true);
        startForeground(116, builder.build());
    }
}
