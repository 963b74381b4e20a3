/*
 * Saves one notification through the repository that NotificationsFragment.getRepository returns
 * for the given fragment, when the coroutine is invoked.
 */
package app.ui

import com.astravpn.vpnproxy.data.models.Notification

class SaveNotificationCoroutine(private val notificationsFragment: NotificationsFragment,private val notification: Notification) {
    suspend operator fun invoke() {
        val notificationRepo = NotificationsFragment.getRepository(notificationsFragment)
        notificationRepo.saveNotification(notification)
    }
}
