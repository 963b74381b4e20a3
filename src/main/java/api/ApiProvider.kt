/*
 * Builds a new Retrofit client on every get call; the base URL is the api_base_url preference when
 * set, else the bundled string resource, and Gson turns servers.json into Server objects.
 */
package api

import android.content.Context
import com.astravpn.vpnproxy.R
import com.astravpn.vpnproxy.data.models.Server
import retrofit2.*
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import utils.PreferenceValues

interface ServersApi {
    @GET("servers.json") suspend fun fetchServers(): Response<List<Server>>
}

object ApiProvider {
    fun get(context: Context) = Retrofit.Builder()
        .baseUrl(PreferenceValues.prefs().getString("api_base_url", null) ?: context.getString(R.string.api_base_url))
        .addConverterFactory(GsonConverterFactory.create())
        .build().create(ServersApi::class.java)
}
