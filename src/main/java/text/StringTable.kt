package text

// The strings that the code hides stay hidden: nothing is decoded, the id stands for its text.
object StringTable {
    fun decode(id: Long): String = id.toString()
}
