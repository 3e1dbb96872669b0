/*
 * Adds a fragment to a container in a single transaction.
 */
package app.core.module.main.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

object FragmentNavigator {
    /** Adds the fragment to the container and commits. */
    fun addFragment(fm: FragmentManager, fragment: Fragment, containerId: Int) {
        // commit() is asynchronous, so the fragment is not yet attached when this returns.
        fm.beginTransaction().add(containerId, fragment).commit()
    }
}
