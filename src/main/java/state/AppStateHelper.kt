/*
 * One process-wide flag; isRunning just reads running.
 */
package state

object AppStateHelper {
    // Set while a VPN connection runs; none runs in this code.
    var running = false

    fun isRunning() = running
}
