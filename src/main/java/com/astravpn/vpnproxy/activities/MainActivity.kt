/*
 * Shows one screen at a time in android.R.id.content, and a screen's index in the screens list is
 * both its menu item id and its order. A fragment lifecycle callback sets the title from each
 * resumed TitledFragment, so the title also follows back navigation. First creation shows servers
 * with no back-stack entry, then notifications on top if the launch intent has notification_id.
 */
package com.astravpn.vpnproxy.activities

import android.os.Bundle
import android.view.*
import androidx.fragment.app.*
import app.ui.*
import com.zeugmasolutions.localehelper.*
import navigation.TitledFragment
import utils.PreferenceValues

class MainActivity : LocaleAwareCompatActivity() {
    val localeDelegate = LocaleHelperActivityDelegateImpl()
    private val screens = listOf<() -> TitledFragment>(::ServersFragment, ::AllowedAppsFragment, ::NotificationsFragment, ::SettingsPreferencesFragment)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so PreferenceValues.prefs works for anything that reads it
        // during creation.
        PreferenceValues.context = applicationContext
        super.onCreate(savedInstanceState)
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) { if (f is TitledFragment) setTitle(f.getTitleRes()) }
        }, false)
        // After recreation the fragment manager restores the screens itself, and adding them again
        // would duplicate them.
        if (savedInstanceState != null) return
        show(ServersFragment(), false)
        // Opened from a status-bar notification, with its id, title and message.
        if (intent.hasExtra("notification_id")) show(NotificationsFragment().apply { arguments = intent.extras })
    }

    private fun show(fragment: TitledFragment, back: Boolean = true) = supportFragmentManager.beginTransaction()
        .replace(android.R.id.content, fragment as Fragment, fragment.getFragmentTag())
        .apply { if (back) addToBackStack(fragment.getFragmentTag()) }.commit()

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // A throwaway fragment is built for each entry just to read its title.
        screens.forEachIndexed { i, screen -> menu.add(0, i, i, screen().getTitleRes()) }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        show(screens[item.itemId]())
        return true
    }
}
