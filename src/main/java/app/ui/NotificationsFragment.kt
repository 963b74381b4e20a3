/*
 * Lists stored notifications, each row showing title and message, and reloads the whole list after
 * any change. When its arguments carry notification_id, it first hands that notification to
 * SaveNotificationCoroutine, then empties the bundle so a recreated view does not store it again.
 * Tapping a row passes that row's id to ClearNotificationCoroutine before the reload.
 */
package app.ui

import android.os.Bundle
import android.view.View
import android.widget.*
import androidx.fragment.app.*
import androidx.lifecycle.lifecycleScope
import com.astravpn.vpnproxy.R
import com.astravpn.vpnproxy.data.Database
import com.astravpn.vpnproxy.data.models.Notification
import kotlinx.coroutines.launch
import navigation.TitledFragment

class NotificationsFragment : ListFragment(), TitledFragment {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            arguments?.takeIf { it.containsKey("notification_id") }?.run {
                // An absent title or message becomes empty text.
                val notification = Notification(getLong("notification_id"), getString("notification_title", ""), getString("notification_message", ""))
                SaveNotificationCoroutine(this@NotificationsFragment, notification)()
                clear()
            }
            load()
        }
    }

    override fun onListItemClick(l: ListView, v: View, position: Int, id: Long) {
        viewLifecycleOwner.lifecycleScope.launch {
            ClearNotificationCoroutine(this@NotificationsFragment, (l.getItemAtPosition(position) as Notification).id)()
            load()
        }
    }

    private fun load() {
        // Reads the whole table on the main thread and replaces the adapter each time.
        listAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, getRepository(this).getNotifications())
    }

    override fun getFragmentTag() = "NotificationsFragment"

    override fun getTitleRes() = R.string.notifications

    companion object {
        fun getRepository(fragment: Fragment) = Database(fragment.requireContext())
    }
}
