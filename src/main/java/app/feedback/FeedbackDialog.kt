/*
 * Hosts two pages in one dialog: onViewCreated puts RatingFragment into a FrameLayout built in
 * code, and the shared `pages` listener decides the next step on each submit. That step either
 * calls onRate or onMail and dismisses, or swaps FeedbackFragment into the same container. Both
 * pages get the same listener, so the flow between them is decided only here.
 */
package app.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

/**
 * Asks for a rating first (RatingFragment): a high rating calls onRate, a lower one moves to
 * FeedbackFragment, whose text goes to onMail. Cancel closes the dialog.
 */
class FeedbackDialog(
    private val onRate: () -> Unit,
    private val onMail: (String) -> Unit
) : DialogFragment() {
    interface Listener {
        fun onSubmit(rating: Int, text: String?)
        fun onCancel()
    }

    /**
     * Kept per instance so that show() targets the FrameLayout that onCreateView builds.
     */
    private val containerId = View.generateViewId()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { id = containerId }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) show(RatingFragment(pages))
    }

    private fun show(page: Fragment) {
        childFragmentManager.beginTransaction().replace(containerId, page).commit()
    }

    private val pages = object : Listener {
        /** The rating page submits no text; the feedback page submits its text. */
        override fun onSubmit(rating: Int, text: String?) {
            // Text is checked before rating. The feedback page submitting rating 2 with text mails
            // it. The rating page with 4 or 5 and null text rates. With 1 to 3 and null text it
            // moves on to the feedback page.
            when {
                text != null -> {
                    onMail(text)
                    dismiss()
                }
                rating >= HIGH_RATING -> {
                    onRate()
                    dismiss()
                }
                else -> show(FeedbackFragment(this))
            }
        }

        override fun onCancel() {
            dismiss()
        }
    }

    private companion object {
        const val HIGH_RATING = 4
    }
}
