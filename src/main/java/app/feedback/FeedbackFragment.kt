/*
 * Builds a feedback form in code, with no XML layout: a vertical blue panel holding a bold title,
 * a body line, a fixed-height rounded text field and a row with two buttons. ScreenScale turns
 * every dp and sp figure into device pixels, so most sizes follow display density. The fragment
 * keeps no state of its own. Its only outside contact is the listener passed in: send calls
 * onSubmit and the other button calls onCancel. All views are created and styled first, then
 * attached in display order, and the outer container becomes the fragment's view.
 */
package app.feedback

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R

/**
 * The constructor-supplied listener is the only field, and both button handlers talk to it
 * directly.
 */
class FeedbackFragment(private val listener: FeedbackDialog.Listener) : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Reads density from the fragment's context, so the fragment must be attached;
        // requireContext throws otherwise.
        val screenScale = ScreenScale(requireContext())

        // Root of the view tree: full width, with a height that wraps its four children, which
        // CENTER gravity centres inside the 16 dp padding.
        val bannerContainer = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.color.blue_bg
                )
            )
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val padding = screenScale.toPx(16)
            setPadding(padding, padding, padding, padding)
            gravity = Gravity.CENTER
        }

        val triggerText = TextView(context).apply {
            text = context.getString(fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.string.describe)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            setTypeface(Typeface.DEFAULT_BOLD)
            // toSp(8) already multiplies by the scaled density, e.g. 8 × 3.0 gives 24f, and the
            // textSize property reads that figure as sp.
            textSize = screenScale.toSp(8)
            gravity = Gravity.CENTER
            val padding = screenScale.toPx(5)
            setPadding(padding, padding, padding, padding)
        }

        val bodyText = TextView(context).apply {
            text = context.getString( fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.string.describe_body)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            textSize = screenScale.toSp(6)
            gravity = Gravity.CENTER
            val padding = screenScale.toPx(5)
            setPadding(padding, padding, padding, padding)
        }
        // The field height is fixed at 100 dp, e.g. 275 px at density 2.75, so the field does not
        // grow with its text.
        val fixedHeightInDp = 100
        val fixedHeightInPx = screenScale.toPx(fixedHeightInDp)

        val feedbackEditText = EditText(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                fixedHeightInPx
            ).apply {
                val margin = screenScale.toPx(5)
                setMargins(margin, margin, margin, margin)

            }
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            // Set hint text
            hint = "Enter text here"
            // The corner radius 10f and stroke width 4f are passed to MaterialShapeDrawable as raw
            // pixels, not through ScreenScale, so they do not scale with density.
            val shape = ShapeAppearanceModel().toBuilder().setAllCorners(CornerFamily.ROUNDED, 10f)
            val backgroundDrawable = MaterialShapeDrawable(shape.build())
            backgroundDrawable.setFillColor(ContextCompat.getColorStateList(requireContext(), fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.color.blue_btn))
            setHintTextColor(ContextCompat.getColor (requireContext(), fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.color.text_color))
            backgroundDrawable.setStroke(4f, ContextCompat.getColor(requireContext(), fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.color.text_color))
            background = backgroundDrawable

        }

        val buttonLayout = LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER
        }

        // Shared factory for both buttons. A width of 0 plus a weight makes LinearLayout split the
        // row width by weight, so the 1f and 2f buttons get one third and two thirds. The top and
        // bottom margins set here are then replaced by the 5 dp on all sides set inside the Button
        // block, because both calls change the same params object.
        fun createButton(weight: Float): Button {
            val params = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                this.weight = weight
                setMargins(0, screenScale.toPx(5), 0, screenScale.toPx(5))
            }
            return Button(context).apply {
                val padding = screenScale.toPx(5)
                val margin = screenScale.toPx(5)
                params.setMargins(margin, margin, margin, margin)
                layoutParams = params
                setPadding(padding, padding, padding, padding)
                setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                setTypeface(null, Typeface.BOLD)
                setBackgroundResource(fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.drawable.round_btn)
            }
        }

        // Added to the row first, so it comes before the send button.
        val laterButton = createButton(1f).apply {
            text = context.getString(R.string.cancel)
        }
        val sendButton = createButton(2f).apply {
            text = context.getString(fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.string.send_feedback)
        }

        // The text is read at tap time, not when the view is built. The first argument is always 0
        // here, while RatingFragment puts its star count in that slot.
        sendButton.setOnClickListener {
            listener.onSubmit(0, feedbackEditText.text.toString())
        }

        // Only calls onCancel; the fragment neither clears the field nor removes itself.
        laterButton.setOnClickListener {
            listener.onCancel()
        }

        buttonLayout.addView(laterButton)
        buttonLayout.addView(sendButton)

        // The order of these addView calls sets the top-to-bottom order: title, body, field,
        // buttons.
        bannerContainer.addView(triggerText)
        bannerContainer.addView(bodyText)
        bannerContainer.addView(feedbackEditText)
        bannerContainer.addView(buttonLayout)

        return bannerContainer
    }
}
