/*
 * Empty abstract base; subclasses still supply PreferenceFragmentCompat's onCreatePreferences.
 */
package base

import androidx.preference.PreferenceFragmentCompat

abstract class BasePreferenceFragment : PreferenceFragmentCompat()
