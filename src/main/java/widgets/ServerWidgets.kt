/*
 * Puts server names, one per line, into every placed widget of ServerWidgetProvider through one
 * RemoteViews; with no widget placed the id array is empty and nothing changes.
 */
package widgets

import android.appwidget.*
import android.content.*
import android.widget.RemoteViews
import com.astravpn.vpnproxy.R
import com.astravpn.vpnproxy.data.models.Server

class ServerWidgetProvider : AppWidgetProvider()

object ServerWidgets {
    fun update(context: Context, servers: List<Server>) {
        val views = RemoteViews(context.packageName, R.layout.widget_servers)
        views.setTextViewText(R.id.tvServers, servers.joinToString("\n") { it.name })
        val manager = AppWidgetManager.getInstance(context.applicationContext)
        manager.updateAppWidget(manager.getAppWidgetIds(ComponentName(context, ServerWidgetProvider::class.java)), views)
    }
}
