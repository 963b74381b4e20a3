/*
 * Robolectric tests that drive MainActivity through its menu and check screens against shared
 * preferences, a local HTTP server, the shadow widget manager and the notification service. Loads
 * run in coroutines, so waitFor polls while idling the main looper; screen is the top fragment and
 * list is its ListView. Each launch builds a fresh activity over the same process state, so data
 * stored by one launch shows in the next.
 */
package app

import android.app.*
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.ListFragment
import androidx.preference.*
import com.astravpn.vpnproxy.R
import com.astravpn.vpnproxy.activities.MainActivity
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import widgets.ServerWidgetProvider

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    private val notifications = app.getSystemService(NotificationManager::class.java)!!

    private fun waitFor(condition: () -> Boolean) {
        // 500 tries of 10 ms give roughly five seconds before the timeout.
        for (i in 1..500) if (condition()) return else Thread.sleep(10).also { ShadowLooper.idleMainLooper() }
        throw AssertionError("timed out")
    }

    /**
     * An id of 0 adds no extra, giving a plain launch.
     */
    private fun launch(notification: Long = 0) = Robolectric.buildActivity(MainActivity::class.java,
        Intent().apply { if (notification > 0) putExtra("notification_id", notification) }).setup().get()

    private fun MainActivity.open(item: Int) = shadowOf(this).clickMenuItem(item).let { ShadowLooper.idleMainLooper(); screen() }

    private fun MainActivity.screen() = supportFragmentManager.fragments.last()

    private fun MainActivity.list() = (screen() as ListFragment).listView

    @Test
    fun startsOnServersAndOpensEachScreenFromTheMenu() {
        val activity = launch()
        // Item index follows the screens order in MainActivity, so 1 is allowed apps and 3 is
        // settings.
        listOf("Servers", "Allowed apps", "Notifications", "Settings").forEachIndexed { item, title ->
            activity.open(item)
            assertEquals(title, activity.title)
        }
    }

    @Test
    fun refreshStoresTheServersAndKeepsThemWhenTheBackendIsDown() {
        // Port 0 lets the system choose a free port, which is read back for the base URL.
        val backend = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Response length 0 selects a chunked body of any size.
        backend.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write(File("stubs/servers.json").readBytes()) } }
        backend.start()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widget = widgets.createWidget(ServerWidgetProvider::class.java, R.layout.widget_servers)
        prefs.edit().putString("api_base_url", "http://127.0.0.1:${backend.address.port}/").commit()
        // The first pass runs with the server up; the stop at the end of the loop makes the second
        // pass hit a dead server.
        for (down in listOf(false, true)) {
            val servers = launch().list()
            servers.getChildAt(0).performClick()
            // A count of 3 is the Refresh header plus two servers.
            waitFor { if (down) ShadowLog.getLogs().any { it.msg == "updateServers error" } else servers.count == 3 }
            // A fresh launch reads the database, so 3 shows the servers were stored and, in the
            // second pass, kept.
            assertEquals(3, launch().list().count)
            backend.stop(0)
        }
        assertEquals("Frankfurt\nAmsterdam", (widgets.getViewFor(widget) as TextView).text)
    }

    @Test
    fun allowedAppsCountsTheActiveOnesEachTimeTheyShow() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "app.one" })
        // Both app.one and the app under test are installed and allowed, so the expected text is 2
        // of 2.
        prefs.edit().putStringSet("allowed_apps", setOf("app.one", app.packageName)).commit()
        val activity = launch()
        activity.open(1)
        // Going to settings and back rebuilds the view, so the count must be right on every show,
        // not only the first.
        repeat(2) {
            waitFor { activity.findViewById<TextView>(R.id.tvCount)?.text == "2 of 2 allowed" }
            activity.open(3)
            activity.onBackPressedDispatcher.onBackPressed()
        }
    }

    @Test
    fun notificationsThatOpenTheAppAreStoredAndATapClearsOne() {
        notifications.notify(41, Notification.Builder(app, "").build())
        // Two launches as if from notifications 41 and 42 store two rows.
        launch(41)
        launch(42)
        val activity = launch().apply { open(2) }
        waitFor { activity.list().count == 2 }
        activity.list().run { performItemClick(getChildAt(0), 0, 0) }
        waitFor { activity.list().count == 1 }
        // Notification 41 was posted as active, and the tap is expected to leave none active.
        assertEquals(0, notifications.activeNotifications.size)
    }

    @Test
    fun settingsShowSummariesAndApplyEachChange() {
        val settings = launch().open(3) as PreferenceFragmentCompat
        fun pref(key: String) = settings.findPreference<Preference>(key)!!
        prefs.edit().putInt("reconnect_retries", 5).commit()
        assertEquals("5 retries", pref("reconnect_retries").summary)
        val consent = UserMessagingPlatform.getConsentInformation(app).apply { consentStatus = ConsentStatus.NOT_REQUIRED }
        pref("reset_gdpr").performClick()
        assertEquals(ConsentStatus.UNKNOWN, consent.consentStatus)
        // Off, on, off checks that the ongoing notification with id 6 appears and goes away with
        // the switch.
        for (on in listOf(false, true, false)) {
            prefs.edit().putBoolean("persistent_notif", on).commit()
            assertEquals(on, notifications.activeNotifications.any { it.id == 6 })
        }
        pref("go_to_vpn_settings").performClick()
        assertEquals("android.settings.VPN_SETTINGS", shadowOf(settings.activity).nextStartedActivity.action)
        prefs.edit().putString("display_mode", "dark").putString("lang", "de").commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("de", java.util.Locale.getDefault().language)
    }
}
