/*
 * Lists the stored servers, name over host, under a Refresh header button that launches
 * ServersRefreshCoroutine in the view lifecycle scope; showServers replaces the adapter with
 * whatever list it is given.
 */
package app.ui

import android.os.Bundle
import android.view.View
import android.widget.*
import androidx.fragment.app.*
import androidx.lifecycle.lifecycleScope
import com.astravpn.vpnproxy.R
import com.astravpn.vpnproxy.data.Database
import com.astravpn.vpnproxy.data.models.Server
import kotlinx.coroutines.launch
import navigation.TitledFragment

class ServersFragment : ListFragment(), TitledFragment {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header sits at position 0 and counts toward the list size, so two servers give a
        // count of 3.
        listView.addHeaderView(Button(context).apply {
            setText(R.string.refresh)
            setOnClickListener { viewLifecycleOwner.lifecycleScope.launch { ServersRefreshCoroutine(this@ServersFragment)() } }
        })
        showServers(getRepository(this).getServers())
    }

    fun showServers(servers: List<Server>) {
        listAdapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, servers)
    }

    override fun getFragmentTag() = "ServersFragment"

    override fun getTitleRes() = R.string.servers

    companion object {
        fun getRepository(fragment: Fragment) = Database(fragment.requireContext())
    }
}
