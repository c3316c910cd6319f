/*
 * Drives a repeating parking reminder: programar reads the default preferences and, when the
 * reminder switch is on, sets a wake-up alarm whose broadcasts come back to onReceive. Each
 * broadcast checks the stored active parking. With no plate, it cancels the alarm and clears the
 * activated flag; otherwise it posts a notification naming the plate. Scheduling and cancelling
 * must use the PendingIntent built by pendingIntent, because AlarmManager matches alarms by intent
 * and request code.
 */
package ar.edu.ixterio.semmobile.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;

import androidx.core.app.NotificationCompat;

import ar.edu.ixterio.semmobile.R;
import ar.edu.ixterio.semmobile.activity.SettingsActivity;
import ar.edu.ixterio.semmobile.data.SharedPreference;

/**
 * The parking reminder: every alarma_frequency minutes it reminds the user that a parking is
 * running, and stops itself once none is.
 */
public class AlarmaReceiver extends BroadcastReceiver {

    /**
     * Notification channel id used both to create the channel and to build the notification.
     */
    private static final String CANAL = "recordatorio_estacionamiento";

    /**
     * Schedules the reminder when the user has it switched on; called when a parking starts.
     */
    public static void programar(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (!preferences.getBoolean(SettingsActivity.KEY_ALARMA_SWITCH, false)) {
            return;
        }
        // The frequency is stored as a string of minutes; for example, "30" gives 30 × 60,000 =
        // 1,800,000 ms. A non-numeric value would throw NumberFormatException.
        long intervalo = Long.parseLong(preferences.getString(SettingsActivity.KEY_ALARMA_FREQUENCY, "30")) * DateUtils.MINUTE_IN_MILLIS;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first firing comes one interval from now, not immediately, and then repeats at the
        // same interval.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalo, intervalo, pendingIntent(context));
        // onReceive sets this flag back to false when it cancels the alarm.
        preferences.edit().putBoolean(SettingsActivity.KEY_ALARMA_ACTIVADA, true).apply();
    }

    // The same intent and request code as SettingsActivity cancels.
    private static PendingIntent pendingIntent(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmaReceiver.class), PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A stored active parking with no plate means the parking has ended, so the alarm stops
        // itself instead of notifying.
        if (new SharedPreference(context).getEstacionamientoActivo().getMatricula() == null) {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent(context));
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SettingsActivity.KEY_ALARMA_ACTIVADA, false).apply();
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one with the same id again does not
        // duplicate it, so this can run on every firing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CANAL, context.getString(R.string.recordatorio_canal), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The fixed id 1 makes each reminder replace the previous one instead of stacking;
        // auto-cancel dismisses it when tapped.
        manager.notify(1, new NotificationCompat.Builder(context, CANAL)
                .setSmallIcon(R.drawable.ic_movimientos_estacionamiento)
                .setContentTitle(context.getString(R.string.recordatorio_titulo))
                .setContentText(context.getString(R.string.recordatorio_texto, new SharedPreference(context).getEstacionamientoActivo().getMatricula()))
                .setAutoCancel(true)
                .build());
    }
}
