package app

import android.app.*
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageInfo
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.ListFragment
import androidx.preference.Preference
import app.ui.*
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
import utils.PreferenceValues
import widgets.ServerWidgetProvider

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs by lazy { PreferenceValues.prefs() }

    // Waits a bounded time for work on other threads to reach the main thread.
    private fun waitFor(condition: () -> Boolean) {
        for (i in 1..500) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun launch(notification: Long = 0) = Robolectric.buildActivity(MainActivity::class.java,
        Intent().apply { if (notification > 0) putExtra("notification_id", notification).putExtra("notification_title", "n$notification") }
    ).setup().get()

    private fun MainActivity.open(item: Int) = shadowOf(this).clickMenuItem(item).let { screen() }

    private fun MainActivity.screen() = supportFragmentManager.run { executePendingTransactions(); fragments.last() }

    private fun MainActivity.rows() = (screen() as ListFragment).listAdapter?.count

    @Test
    fun startsOnServersAndOpensEachScreenFromTheMenu() {
        val activity = launch()
        for ((item, title) in listOf(R.string.servers, R.string.allowed_apps, R.string.notifications, R.string.settings).withIndex()) {
            assertEquals(app.getString(title), activity.open(item).let { activity.title })
        }
    }

    @Test
    fun refreshStoresTheServersAndKeepsThemOnAnError() {
        var status = 200
        val backend = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        backend.createContext("/") { it.sendResponseHeaders(status, 0); it.responseBody.use { body -> body.write(File("stubs/servers.json").readBytes()) } }
        backend.start()
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val widget = widgets.createWidget(ServerWidgetProvider::class.java, R.layout.widget_servers)
        launch()
        prefs.edit().putString("api_base_url", "http://127.0.0.1:${backend.address.port}/").commit()
        for (errors in 0..1) {
            val activity = launch()
            (activity.screen() as ListFragment).listView.getChildAt(0).performClick()
            waitFor { if (errors == 0) activity.rows() == 2 else ShadowLog.getLogs().any { it.throwable != null } }
            assertEquals(2, launch().rows())
            status = 500
        }
        assertEquals("Frankfurt\nAmsterdam", widgets.getViewFor(widget).findViewById<TextView>(R.id.tvServers).text)
    }

    @Test
    fun allowedAppsCountsTheActiveOnesEachTimeTheyShow() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "app.one" })
        val activity = launch()
        prefs.edit().putStringSet("allowed_apps", setOf("app.one", app.packageName)).commit()
        val apps = activity.open(1) as AllowedAppsFragment
        repeat(2) {
            waitFor { apps.binding.container.isShown }
            assertEquals(app.getString(R.string.active_apps_count, 2, 2), apps.binding.tvCount.text)
            activity.open(3)
            activity.onBackPressedDispatcher.onBackPressed()
        }
    }

    @Test
    fun notificationsThatOpenTheAppAreStored() {
        launch(41)
        launch(42)
        val activity = launch().apply { open(2) }
        waitFor { activity.rows() == 2 }
    }

    @Test
    fun tappingANotificationClearsIt() {
        val manager = app.getSystemService(NotificationManager::class.java)
        manager.notify(41, Notification.Builder(app, "").setSmallIcon(android.R.drawable.ic_delete).build())
        launch(41)
        val activity = launch(42)
        waitFor { activity.rows() == 2 }
        (activity.screen() as ListFragment).listView.run { performItemClick(getChildAt(0), 0, 0) }
        waitFor { activity.rows() == 1 }
        assertEquals(0, shadowOf(manager).size())
    }

    @Test
    fun settingsShowSummariesAndApplyEachChange() {
        PreferenceValues.context = app
        prefs.edit().putString("display_mode", "sepia").commit()
        val consent = UserMessagingPlatform.getConsentInformation(app)
        consent.consentStatus = ConsentStatus.NOT_REQUIRED
        val activity = launch()
        val settings = activity.open(3) as SettingsPreferencesFragment
        fun pref(key: String) = settings.findPreference<Preference>(key)!!
        assertEquals(app.getString(R.string.display_mode_summary, app.getString(R.string.default_mode)), pref("display_mode").summary)
        assertEquals(false, pref("ads_category").isVisible)
        pref("reset_gdpr").performClick()
        assertEquals(ConsentStatus.UNKNOWN, consent.consentStatus)
        prefs.edit().putInt("reconnect_retries", 5).commit()
        assertEquals(app.getString(R.string.reconnect_retries_summary, 5), pref("reconnect_retries").summary)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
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
