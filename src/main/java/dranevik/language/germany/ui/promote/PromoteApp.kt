/*
 * Value holder for one promoted app, plus a factory that builds the fixed list the promote screen
 * shows.
 */
package dranevik.language.germany.ui.promote

import android.content.Context
import dranevik.language.germany.R

class PromoteApp(
        private val appName: String,
        private val iconRes: Int,
        private val appUrl: String,
        private val free: Boolean = false
) {

    fun getName() = appName

    fun getIconRes() = iconRes

    fun getUrl() = appUrl

    fun isFree() = free

    companion object {
        /**
         * Returns five entries in a set order, with each URL read from string resources, so it
         * needs a Context. Only the last entry is flagged free.
         */
        fun getPromoteApps(context: Context): ArrayList<PromoteApp> {
            val promoteApps = ArrayList<PromoteApp>()

            val frenchUrl = context.getString(R.string.package_french)
            promoteApps.add(PromoteApp("Learn French", R.drawable.french_100, frenchUrl))

            val italyUrl = context.getString(R.string.package_italy)
            promoteApps.add(PromoteApp("Learn Italian", R.drawable.italy_100, italyUrl))

            val russiaUrl = context.getString(R.string.package_russia)
            promoteApps.add(PromoteApp("Learn Russia", R.drawable.russian_100, russiaUrl))

            val spanishUrl = context.getString(R.string.package_spanish)
            promoteApps.add(PromoteApp("Learn Spanish", R.drawable.spanish_100, spanishUrl))

            val devUrl = context.getString(R.string.dev_page)
            promoteApps.add(PromoteApp("More App", R.drawable.icon_dev, devUrl, true))

            return promoteApps
        }
    }
}
