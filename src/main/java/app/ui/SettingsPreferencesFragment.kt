/*
 * Builds and runs the app's settings screen. It inflates the preference XML, fills the list
 * choices for language, auto mode and display mode, and writes summaries that show the current
 * values. Clicks on a few action keys open system settings pages or reset ad consent through
 * AdsManager. While the fragment is resumed, it listens for SharedPreferences changes and reacts
 * to each key by refreshing a summary, applying the display mode or locale, or showing or
 * cancelling a notification. The lazy preference lookups need preferenceScreen to be set first,
 * and onCreatePreferences sets it before any summary update.
 */
package app.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.ConfigurationCompat
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import androidx.preference.SeekBarPreference
import com.astravpn.vpnproxy.R
import com.astravpn.vpnproxy.activities.MainActivity
import com.astravpn.vpnproxy.data.models.Server
import com.astravpn.vpnproxy.helpers.AdsManager
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import com.takisoft.preferencex.PreferenceCategory
import navigation.TitledFragment
import text.StringTable
import state.AppStateHelper
import utils.DisplayModes
import utils.LanguageHelper
import utils.PersistentNotificationHelper
import utils.PreferenceValues
import base.BasePreferenceFragment
import java.util.Locale

class SettingsPreferencesFragment : BasePreferenceFragment(), TitledFragment,
    SharedPreferences.OnSharedPreferenceChangeListener {


   private val tag = "PreferencesFragment"

    /**
     * Each lazy lookup caches its first result, so it must first be read after preferenceScreen is
     * assigned; an earlier read would keep null.
     */
    private val displayModePref by lazy {
        findPreference<ListPreference>("display_mode")
    }
    private val autoModePref by lazy {
        findPreference<ListPreference>("auto_mode")
    }
    private val reconnectTimeoutPref by lazy {
        findPreference<SeekBarPreference>("reconnect_timeout")
    }
    private val reconnectRetriesPref by lazy {
        findPreference<SeekBarPreference>("reconnect_retries")
    }

    /**
     * A mode missing from DisplayModes.DISPLAY_MODES falls back to the default_mode text; the
     * method returns early when the screen has no display_mode preference.
     */
    private fun updateDisplayModeSummary(mode: String) {
        displayModePref ?: return
        val resid = DisplayModes.DISPLAY_MODES[mode]
        displayModePref!!.summary =
            getString(R.string.display_mode_summary, getString(resid ?: R.string.default_mode))
    }

    private fun updateRetriesSummary() {
        reconnectRetriesPref ?: return
        reconnectRetriesPref!!.summary =
            getString(R.string.reconnect_retries_summary, PreferenceValues.reconnectRetries())
    }

    private fun updateTimeoutSummary() {
        reconnectTimeoutPref ?: return
        // Reads the stored int, or 8 when nothing is stored, under a key from StringTable.decode
        // rather than the literal reconnect_timeout key.
        reconnectTimeoutPref!!.summary =
            getString(
                R.string.reconnect_timeout_summary,
                PreferenceValues.prefs().getInt(StringTable.decode(-54671052644499L), 8)
            )
    }

    private fun updateAutoModeSummary() {
        autoModePref ?: return
        autoModePref!!.summary =
            getString(
                R.string.auto_mode_summary,
                Server.getAutoModeString(requireContext(), PreferenceValues.autoMode())
            )
    }

    override fun onPause() {
        super.onPause()
        // Registration in onResume and removal here limit change callbacks to the resumed state,
        // so changes made while the fragment is paused get no callback.
        preferenceManager.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceManager.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        // Keys handled here return true to mark the click consumed; every other key goes to the
        // default handling at the end.
        when (preference?.key) {
            "go_to_vpn_settings" -> {
                activity?.let {
                    // A device without a VPN settings screen raises ActivityNotFoundException,
                    // which is shown as a short toast.
                    try {
                        it.startActivity(Intent(Settings.ACTION_VPN_SETTINGS))
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(it, R.string.no_app_event, Toast.LENGTH_SHORT)
                            .show()
                    }
                }
                return true
            }

            "go_to_info_page_key" -> {
                activity?.let {
                    try {
                        // Opens the system details page of this app, or the app list if that is unavailable.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.parse("package:" + it.packageName)
                        it.startActivity(intent)

                    } catch (_: ActivityNotFoundException) {
                        it.startActivity(Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS))
                    }
                }
                return true
            }

            "reset_gdpr" -> {
                val activity = activity as MainActivity
                // The consent entries that lead here are visible only when consent status is not
                // NOT_REQUIRED, as set in onCreatePreferences.
                AdsManager.reset(AdsManager.get(), activity)

                return true
            }
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun getFragmentTag(): String = tag

    override fun onSharedPreferenceChanged(sp: SharedPreferences, key: String) {
        when (key) {
           "display_mode" -> {

                // Falls back to default when nothing is stored; the summary is updated before
                // DisplayModes.apply runs.
                sp.getString("display_mode", "default")
                    ?.also {
                        updateDisplayModeSummary(it)
                        DisplayModes.apply(it)
                    }
            }
            "reconnect_timeout" -> updateTimeoutSummary()
            "reconnect_retries" -> updateRetriesSummary()
            "lang" -> {
                val activity = activity as MainActivity
                val language = sp.getString("lang", "default")

                val locale = when {
                    // A blank or default value uses the first locale of the system Resources
                    // configuration, not the app's own configuration; any other value, such as de,
                    // becomes Locale(de).
                    language.isNullOrBlank() || language == "default" ->
                        ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)!!

                    else -> Locale(language)
                }
                // Stores the locale, applies it and recreates the activity.
                activity.localeDelegate.setLocale(activity, locale)
            }
             "auto_mode" -> updateAutoModeSummary()
            "persistent_notif" -> {
                val context = requireContext()
                // The setting defaults to on; turning it off cancels notification id 6 only while
                // AppStateHelper reports not running.
                if (sp.getBoolean("persistent_notif", true))
                    PersistentNotificationHelper.show(context, MainActivity::class.java)
                else if (!AppStateHelper.isRunning()) {
                    NotificationManagerCompat.from(context).cancel(6)
                }
            }
        }
    }


    override fun toString(): String = "PreferencesFragment"

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val preferenceManager = this.preferenceManager
            ?: throw RuntimeException("This should be called after super.onCreate.")

        // When rootKey is given, only the nested PreferenceScreen with that key is shown, and any
        // other kind of preference under that key is rejected.
        val newRoot = preferenceManager.inflateFromResource(requireContext(), R.xml.preferences, null)
        val preferenceScreen = if (rootKey == null) {
            newRoot
        } else {
            val root = newRoot.findPreference<Preference>(rootKey)
            if (root !is PreferenceScreen) {
                throw IllegalArgumentException("Preference object with key $rootKey is not a PreferenceScreen")
            }
            root
        }

        // The screen must be assigned before the summary updates, because the lazy lookups read
        // it.
        this.preferenceScreen = preferenceScreen
        updateTimeoutSummary()
        updateRetriesSummary()

        val activity = activity as MainActivity
        AdsManager.get()
        // The ad consent options are shown unless consent is not required.
        if (UserMessagingPlatform.getConsentInformation(activity).consentStatus !=
            ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            // The ads options become visible for every consent status other than NOT_REQUIRED,
            // including UNKNOWN and OBTAINED.
            findPreference<PreferenceCategory>("ads_category")?.isVisible = true

            findPreference<Preference>("reset_gdpr")?.isVisible = true

        }

        findPreference<ListPreference>("lang")
            ?.apply {
                // Entries and entryValues both come from LanguageHelper.codes in the same order,
                // so position i pairs a display name with its code.
                entries = LanguageHelper.codes
                    .map { LanguageHelper.getDisplayName(requireContext(), it) }
                    .toTypedArray()
            }

        findPreference<ListPreference>("lang")
            ?.apply { entryValues =  LanguageHelper.codes.toTypedArray() }

        findPreference<ListPreference>("lang")
            ?.apply { summary =  getString(R.string.lang_summary, LanguageHelper.getDisplayName(requireContext(), PreferenceValues.language())) }


        autoModePref?.entries = Server.getAutoModeEntries(requireContext())
        autoModePref?.entryValues = Server.autoModeValues
        updateAutoModeSummary()

        // Labels come from the map's values and stored values from its keys; both iterate the same
        // map, so each label lines up with its key.
        displayModePref?.entries = DisplayModes.DISPLAY_MODES.values.map { requireContext().getString(it) }.toTypedArray()
        displayModePref?.entryValues = DisplayModes.DISPLAY_MODES.keys.toTypedArray()

       // No display mode summary is set when no display mode is stored.
       PreferenceValues.displayMode()?.also {
           updateDisplayModeSummary(it)
       }
    }

    override fun getTitleRes(): Int = R.string.settings
}
