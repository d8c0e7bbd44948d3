/*
 * Posts a fixed notification whenever the broadcast is received. The notification suggests
 * upgrading the plan or sharing the dream to speed up interpretation, and tapping it opens
 * MyDreams.
 */
package com.dravito.fsrhilmkapp.viewmodel;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dravito.fsrhilmkapp.R;
import com.dravito.fsrhilmkapp.view.MyDreams;

public class Notification_reciver extends BroadcastReceiver {
    /**
     * Used as the notification channel id. On Android 8.0 and later, a notification posted to a
     * channel that does not exist is not shown.
     */
    private static final String key = "notificationKey";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent notIntent = new Intent(context, MyDreams.class);
        // If MyDreams is already in the task, the activities above it are closed instead of a
        // second copy being stacked.
        notIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1 together with FLAG_UPDATE_CURRENT means repeated broadcasts reuse and
        // update one PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, notIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, key);
        builder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_app_logo)
                .setContentTitle("هل ترغب بجعل عملية تفسير الأحلام أسرع ؟")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentText("إذا كنت ترغب بتسريع عملية التفسير , قم بترقية الخطة أو مشاركة الرؤية لتسريع عملية التفسير ")
                .setColor(context.getResources().getColor(R.color.mainColor))
                .setAutoCancel(true);

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(context);
        // The fixed id 0 makes each new notification replace the previous one rather than add
        // another.
        managerCompat.notify(0, builder.build());
    }
}
