package util

import android.view.View

object ViewFinder {
    /** The view with that id under root (root itself included), or null when there is none. */
    @JvmStatic
    fun findView(root: View, id: Int): View? = root.findViewById(id)
}
