/*
 * Lists every installed application as a checkable row, ticked when its package name is in the
 * allowed_apps preference set. The list is built on the IO dispatcher inside the view lifecycle
 * scope, so leaving the screen cancels the load. The result then goes to AppsLoadedCoroutine on
 * the main thread together with this fragment. The binding looks up the layout's views by id, and
 * AppsAdapter draws rows from its filtered list.
 */
package app.ui

import android.os.Bundle
import android.view.*
import android.widget.*
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.astravpn.vpnproxy.R
import com.astravpn.vpnproxy.data.models.Application
import kotlinx.coroutines.*
import navigation.TitledFragment
import utils.PreferenceValues

class AllowedAppsFragment : Fragment(R.layout.fragment_allowed_apps), TitledFragment {
    lateinit var binding: FragmentAllowedAppsBinding
    val adapter = AppsAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        binding = FragmentAllowedAppsBinding(view)
        viewLifecycleOwner.lifecycleScope.launch {
            val apps = withContext(Dispatchers.IO) {
                // The default empty set makes the !! hold when the key is missing, and in that
                // case nothing starts ticked.
                val allowed = PreferenceValues.prefs().getStringSet("allowed_apps", emptySet())!!
                val packageManager = requireContext().packageManager
                packageManager.getInstalledApplications(0).mapTo(ArrayList()) {
                    Application(it.loadLabel(packageManager).toString(), it.packageName in allowed)
                }
            }
            AppsLoadedCoroutine(this@AllowedAppsFragment, apps).invoke()
        }
    }

    override fun getFragmentTag() = "AllowedAppsFragment"

    override fun getTitleRes() = R.string.allowed_apps
}

// Written by hand: no view-binding generator runs here.
class FragmentAllowedAppsBinding(root: View) {
    val rvApps: RecyclerView = root.findViewById(R.id.rvApps)
    val pbLoading: ProgressBar = root.findViewById(R.id.pbLoading)
    val tvLoading: TextView = root.findViewById(R.id.tvLoading)
    val container: View = root.findViewById(R.id.container)
    val tvCount: TextView = root.findViewById(R.id.tvCount)
}

class AppsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var apps = ArrayList<Application>()
    /**
     * Binding and getItemCount read filtered, not apps, so rows show only once filtered is filled.
     */
    var filtered = ArrayList<Application>()
    var activeCount = 0

    /**
     * The platform row is a CheckedTextView, which onBindViewHolder casts to.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false)
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder.itemView as CheckedTextView).apply {
            text = filtered[position].name
            isChecked = filtered[position].isActive()
        }
    }

    override fun getItemCount() = filtered.size
}
