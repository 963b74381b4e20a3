/*
 * Screens supply their fragment and back-stack tag and their title string resource.
 */
package navigation

interface TitledFragment {
    fun getFragmentTag(): String
    fun getTitleRes(): Int
}
