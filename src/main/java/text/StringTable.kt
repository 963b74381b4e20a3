/*
 * decode only formats the id in decimal, so 42 yields the text 42.
 */
package text

// Hidden strings stay hidden: nothing is decoded.
object StringTable {
    fun decode(id: Long): String = id.toString()
}
