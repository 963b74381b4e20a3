package app

import android.app.*
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.ListFragment
import androidx.preference.*
import com.astravpn.vpnproxy.R
import com.astravpn.vpnproxy.activities.MainActivity
import com.google.android.ump.ConsentInformation.ConsentStatus
import com.google.android.ump.UserMessagingPlatform
import com.sun.net.httpserver.HttpServer
import com.zeugmasolutions.localehelper.LocaleHelper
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
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    // Waits a bounded time for work on other threads to reach the main thread.
    private fun waitFor(condition: () -> Boolean) {
        for (i in 1..500) if (condition()) return else Thread.sleep(10).also { ShadowLooper.idleMainLooper() }
        throw AssertionError("timed out")
    }

    private fun launch(notification: Long = 0) = Robolectric.buildActivity(MainActivity::class.java,
        Intent().apply { if (notification > 0) putExtra("notification_id", notification) }).setup().get()

    private fun MainActivity.open(item: Int) = shadowOf(this).clickMenuItem(item).let { ShadowLooper.idleMainLooper(); screen() }

    private fun MainActivity.screen() = supportFragmentManager.fragments.last()

    private fun MainActivity.list() = (screen() as ListFragment).listView

    @Test
    fun startsOnServersAndOpensEachScreenFromTheMenu() {
        val activity = launch()
        listOf("Servers", "Allowed apps", "Notifications", "Settings").forEachIndexed { item, title ->
            activity.open(item)
            assertEquals(title, activity.title)
        }
    }

    @Test
    fun refreshStoresTheServersAndKeepsThemWhenTheBackendIsDown() {
        val backend = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        backend.createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write(File("stubs/servers.json").readBytes()) } }
        backend.start()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widget = widgets.createWidget(ServerWidgetProvider::class.java, R.layout.widget_servers)
        prefs.edit().putString("api_base_url", "http://127.0.0.1:${backend.address.port}/").commit()
        for (errors in 0..1) {
            val servers = launch().list()
            servers.getChildAt(0).performClick()
            waitFor { if (errors == 0) servers.count == 3 else ShadowLog.getLogs().any { it.throwable != null } }
            assertEquals(3, launch().list().count)
            backend.stop(0)
        }
        assertEquals("Frankfurt\nAmsterdam", widgets.getViewFor(widget).findViewById<TextView>(R.id.tvServers).text)
    }

    @Test
    fun allowedAppsCountsTheActiveOnesEachTimeTheyShow() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "app.one" })
        prefs.edit().putStringSet("allowed_apps", setOf("app.one", app.packageName)).commit()
        val activity = launch()
        activity.open(1)
        repeat(2) {
            waitFor { activity.findViewById<TextView>(R.id.tvCount)?.isShown == true }
            assertEquals("2 of 2 allowed", activity.findViewById<TextView>(R.id.tvCount).text)
            activity.open(3)
            activity.onBackPressedDispatcher.onBackPressed()
        }
    }

    @Test
    fun notificationsThatOpenTheAppAreStored() {
        launch(41)
        launch(42)
        val activity = launch().apply { open(2) }
        waitFor { activity.list().count == 2 }
    }

    @Test
    fun tappingANotificationClearsIt() {
        app.getSystemService(NotificationManager::class.java).notify(41, Notification.Builder(app, "").build())
        launch(41)
        val activity = launch(42)
        waitFor { activity.list().count == 2 }
        activity.list().run { performItemClick(getChildAt(0), 0, 0) }
        waitFor { activity.list().count == 1 }
        assertEquals(0, notifications.size())
    }

    @Test
    fun settingsShowSummariesAndApplyEachChange() {
        prefs.edit().putString("display_mode", "sepia").commit()
        val consent = UserMessagingPlatform.getConsentInformation(app)
        consent.consentStatus = ConsentStatus.NOT_REQUIRED
        val activity = launch()
        val settings = activity.open(3) as PreferenceFragmentCompat
        fun pref(key: String) = settings.findPreference<Preference>(key)!!
        assertEquals("Theme: System default", pref("display_mode").summary)
        assertEquals(false, pref("ads_category").isVisible)
        pref("reset_gdpr").performClick()
        assertEquals(ConsentStatus.UNKNOWN, consent.consentStatus)
        prefs.edit().putInt("reconnect_retries", 5).commit()
        assertEquals("5 retries", pref("reconnect_retries").summary)
        for (on in listOf(false, true, false)) {
            prefs.edit().putBoolean("persistent_notif", on).commit()
            assertEquals(on, notifications.getNotification(6) != null)
        }
        pref("go_to_vpn_settings").performClick()
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        prefs.edit().putString("display_mode", "dark").putString("lang", "de").commit()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        assertEquals("de", LocaleHelper.getLocale(app).language)
    }
}
