package app.ui

import api.ApiProvider
import logging.AppLog
import widgets.ServerWidgets

class ServersRefreshCoroutine(val serversFragment: ServersFragment) {
    suspend operator fun invoke(){
        AppLog.info("Call from refresh.onClick->viewLifecycleOwner")
        // Every failure is logged and swallowed, so the caller always sees a normal return.
        try {
            // Make an API call to load the servers from the backend side.
            val api = ApiProvider.get(serversFragment.requireContext())
            val response = api.fetchServers()
            val apiServers = response.body()
            // Check that the request succeeded and returned a server list.
            if (!response.isSuccessful || apiServers == null) {
                // Routes an error response or an empty body into the catch below.
                throw Exception("Error while loading servers list")
            }
            AppLog.info("Updating servers in database. Size = "+apiServers.size)
            // Insert the received servers to the local database (after deleting old ones).
            ServersFragment.getRepository(serversFragment).apply { clear();insertAll(apiServers) }
            serversFragment.showServers(apiServers)
            ServerWidgets.update(serversFragment.requireContext(),apiServers)

        } catch (e: Exception) {
            AppLog.error(e, "updateServers error")
        }

    }
}
