package state

// Whether the VPN connection runs; the connection itself is not part of this app's code.
object AppStateHelper {
    var running = false

    fun isRunning() = running
}
