package utils

import android.app.*
import android.content.*
import com.astravpn.vpnproxy.R

object PersistentNotificationHelper {
    // The ongoing notification 6, which opens the given activity.
    fun show(context: Context, activityClass: Class<*>) {
        val manager = context.getSystemService(NotificationManager::class.java)
        val name = context.getString(R.string.app_name)
        manager.createNotificationChannel(NotificationChannel("persistent", name, NotificationManager.IMPORTANCE_LOW))
        val intent = PendingIntent.getActivity(context, 0, Intent(context, activityClass), PendingIntent.FLAG_IMMUTABLE)
        manager.notify(6, Notification.Builder(context, "persistent").setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(name).setContentIntent(intent).setOngoing(true).build())
    }
}
