package com.dordavel.channel.plugin.android.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.SystemClock;
import android.os.Vibrator;

/**
 * Rings for a new popup: the notification sound when the ringer is on, a short vibration unless the device is
 * silent; at most once per interval, so a burst of messages rings once.
 */
public class AlarmCenter {

  private static final long VIBRATION_MILLIS = 300L;

  private static long nextAlarmAt = 0L;

  public static void alarm(Context context, long intervalMillis) {
    // The elapsed-realtime clock is not moved by wall-clock changes; the initial 0 lets the first
    // call ring.
    long now = SystemClock.elapsedRealtime();
    if (now < nextAlarmAt) {
      return;
    }
    // The window starts only when a ring goes through: with an interval of 3000, calls at t,
    // t+1000 and t+3000 ring at t and t+3000.
    nextAlarmAt = now + intervalMillis;

    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // Without an audio service, normal mode is assumed and both sound and vibration are tried.
    int ringerMode = audioManager != null ? audioManager.getRingerMode() : AudioManager.RINGER_MODE_NORMAL;
    if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
      Ringtone ringtone = RingtoneManager.getRingtone(context,
          RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
      if (ringtone != null) {
        ringtone.play();
      }
    }
    // Vibrate mode still vibrates; only silent mode skips it.
    if (ringerMode != AudioManager.RINGER_MODE_SILENT) {
      Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
      if (vibrator != null && vibrator.hasVibrator()) {
        vibrator.vibrate(VIBRATION_MILLIS);
      }
    }
  }
}
