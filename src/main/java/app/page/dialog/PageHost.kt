/*
 * Contract by which a host hands a page its created view.
 */
package app.page.dialog

import android.os.Bundle
import android.view.View

interface PageHost {

    fun onPageViewCreated(view:View, savedInstanceState:Bundle?)

    @Suppress("unused")
    fun getPageView(): View
}
