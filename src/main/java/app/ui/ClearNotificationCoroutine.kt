package app.ui

import androidx.core.app.NotificationManagerCompat

/**
 * Both members are required to be non-null; the id is kept as a Long and is narrowed only when the
 * system notification is cancelled.
 */
class ClearNotificationCoroutine(private val fragment: NotificationsFragment, private val notificationId: Long ) {
    // Deletes the notification from the repository, then cancels the shown system notification.
    suspend operator fun invoke(){
        val notificationRepo = NotificationsFragment.getRepository(fragment)
        // Runs before the cancel below, so if deletion throws, the status-bar notification stays
        // shown.
        notificationRepo.deleteNotificationById(notificationId)
        // Remove the notification from the status bar.
        val notifier = NotificationManagerCompat.from(fragment.requireContext())
        // cancel takes an Int, so only the low 32 bits of the Long id are used.
        notifier.cancel(notificationId.toInt())
    }
}
