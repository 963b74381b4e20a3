package app.ui

import com.astravpn.vpnproxy.R
import com.astravpn.vpnproxy.data.models.Application
import extensions.hide
import extensions.show

// Puts the loaded app list into the RecyclerView and shows the content.
class AppsLoadedCoroutine(private val fragment: AllowedAppsFragment, private val apps: ArrayList<Application>) {

    fun invoke() {
        fragment.adapter.apply {
            // Set the initial list of apps.
            this.apps = this@AppsLoadedCoroutine.apps
            // Clone into the filtered list.
            filtered = ArrayList(this@AppsLoadedCoroutine.apps)
            // Count the apps that are already enabled, from zero, as the view may be made again.
            activeCount = 0
            for (app in this@AppsLoadedCoroutine.apps) {
                if (app.isActive()) {
                    activeCount++
                }
            }
        }
        fragment.binding.rvApps.adapter = fragment.adapter
        // Hide the loading indicator.
        fragment.binding.pbLoading.hide()
        // Hide the "Loading..." text next to the loading indicator.
        fragment.binding.tvLoading.hide()
        // Show the main layout content.
        fragment.binding.container.show()
        // Show the number of allowed apps.
        fragment.binding.tvCount.text =
            fragment.getString(R.string.active_apps_count, fragment.adapter.activeCount, apps.size)
    }



}
