package es.torlatec.androidapps.radiostations.heavymetalradio;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationHandler {

    private final Context context;
    private final NotificationManager manager;

    public NotificationHandler(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationManager getManager() {
        return manager;
    }

    /**
     * Creates the channel if needed (high importance when important is true, low otherwise) and
     * returns a builder on it with the title and a small icon set.
     */
    public Notification.Builder createNotification(String title, String channel, boolean important) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel, context.getString(R.string.app_name),
                    important ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, channel);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setContentTitle(title).setSmallIcon(android.R.drawable.stat_sys_headset);
    }
}
