package state

// Whether the VPN connection, which is not part of this code, runs.
object AppStateHelper {
    var running = false

    fun isRunning() = running
}
