/*
 * Runs a service that promotes itself to the foreground with a notification each time it is
 * created and each time its clients unbind. On Android 8.0 (API 26) and later it makes sure a
 * notification channel exists, builds the notification and calls startForeground; on older
 * versions startforeground does nothing. onBind returns null.
 */
package it.gread.installer.mybeninca.Utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import mellebex.benincaInstaller.R;

public class UselessService extends Service {
    private Context mContext;
    NotificationManager notifManager;
    NotificationCompat.Builder builder;

    String name="BeUPchannel";
    String id="BeUP_channel";
    String description="channel BeUP";


    @Override
    public void onCreate(){
        Log.i("GPS", "onCreate");
        startforeground();
    }
    public void startforeground(){

        mContext=getBaseContext();

        // The manager is fetched once and kept in the field for later calls.
        if(notifManager==null) {
            notifManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Notification notification;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel is created only when it is missing; once it exists, later changes to
            // importance or description here do not apply to it.
            if (notifManager.getNotificationChannel(id) == null) {
                int importance = NotificationManager.IMPORTANCE_HIGH;

                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                // Configure the notification channel.
                mChannel.setDescription(description);
                mChannel.enableVibration(false);
                mChannel.enableLights(false);
                notifManager.createNotificationChannel(mChannel);

            }

            builder = new NotificationCompat.Builder(mContext, id)
                    .setSmallIcon(R.drawable.ic_stat_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_launcher)) //icona grande
                    .setContentTitle("Pro.UP")
                    .setContentText("Connected to Pro.UP")
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);

            notification = builder.build();
            notification.visibility=2;

            // The same id is used on every call, so a repeated call replaces the posted
            // notification instead of adding another.
            startForeground(1337, notification);

        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("GPS","onUnbind");
        startforeground();
        // Returning true asks the system to call onRebind, not onBind, when clients bind again.
        return true;
    }
    @Override
    public IBinder onBind(Intent intent) {

        return null;


    }



}
