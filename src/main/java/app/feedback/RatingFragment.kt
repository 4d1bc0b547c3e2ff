/*
 * Builds a star-rating panel in code, with the same blue container and button styling as the
 * feedback form, plus an icon and a five-star RatingBar between the text and the buttons. The
 * chosen rating lives in a Ref.IntRef created in onCreateView and shared by two parties.
 * RatingListener writes to it on every rating change, and the send handler reads it when tapped.
 * The bar starts at one star, so tapping send without touching the bar reports 1. Cancel calls
 * onCancel, and send calls onSubmit with the star count and no text.
 */
package app.feedback

import android.graphics.Typeface
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import kotlin.jvm.internal.Ref
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R

class RatingFragment(private val listener: FeedbackDialog.Listener) : Fragment() {
    /**
     * Copies each new rating into the shared IntRef as a whole number. toInt truncates, but with
     * stepSize 1f the bar yields whole values, e.g. 4.0 becomes 4. It ignores fromUser, so ratings
     * set in code are stored too.
     */
    class RatingListener(private val rateCount: Ref.IntRef) : RatingBar.OnRatingBarChangeListener {
        override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
            rateCount.element = rating.toInt()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Needs an attached fragment, because requireContext throws otherwise.
        val screenScale = ScreenScale(requireContext())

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

        // A square icon of 70 dp per side, e.g. 192 px at density 2.75, since 192.5 is truncated.
        val icon = ImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                screenScale.toPx(70),
                screenScale.toPx(70)
            )
            setImageResource(fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.drawable.icon_forground)
        }

        val triggerText = TextView(context).apply {
            text = context.getString(fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.string.rate_title)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            setTypeface(Typeface.DEFAULT_BOLD)
            textSize = screenScale.toSp(8)
            gravity = Gravity.CENTER
            val padding = screenScale.toPx(5)
            setPadding(padding, padding, padding, padding)
        }

        val bodyText = TextView(context).apply {
            text = context.getString(fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.string.rate_desc)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            textSize = screenScale.toSp(6)
            gravity = Gravity.CENTER
            val padding = screenScale.toPx(5)
            setPadding(padding, padding, padding, padding)
        }
        // A mutable int box starting at 0. RatingListener is a separate class and cannot capture a
        // local var, so the value is shared through this object instead.
        var rateCount = Ref.IntRef();
        val ratingBar = RatingBar(context).apply {
            // With five stars and stepSize 1f, the rating moves in whole steps up to 5.
            numStars = 5
            layoutParams = ViewGroup.LayoutParams(
               ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            stepSize = 1f
            // The cast expects the progress drawable to be a LayerDrawable with at least three
            // layers, which are tinted separately below; any other drawable type would throw
            // ClassCastException here.
            val drawable = progressDrawable as LayerDrawable
            DrawableCompat.setTint(
                drawable.getDrawable(0), ContextCompat.getColor(
                    requireContext(),
                    R.color.black
                )
            ) // Set color for unselected stars
            DrawableCompat.setTint(
                drawable.getDrawable(1), ContextCompat.getColor(
                    requireContext(),
                    fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.color.blue
                )
            ) // Set color for partially selected stars
            // The third layer gets the same blue as the second, so partly and fully selected stars
            // look alike.
            DrawableCompat.setTint(
                drawable.getDrawable(2), ContextCompat.getColor(
                    requireContext(),
                    fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.color.blue
                )
            )
            // The listener is attached before rating is set, so setting rating to 1f also reaches
            // RatingListener and stores 1 in rateCount. In the reverse order, rateCount would keep
            // 0 until the user touches the bar.
            onRatingBarChangeListener = RatingListener(rateCount)
            rating = 1f
        }

        val buttonLayout = LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER
        }

        // Same factory as in FeedbackFragment: a zero width plus weight splits the row, here 1f
        // for cancel and 2f for send. The later setMargins call replaces the 5 dp top and bottom
        // margins with 5 dp on all four sides.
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

        val cancelButton = createButton(1f).apply {
            text =
                context.getString(fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.string.cancel_rate)
        }
        val sendButton = createButton(2f).apply {
            text = context.getString(fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R.string.confirm_rate)
        }

        // Reads rateCount at tap time, so it sends the last rating the listener stored. Null is
        // passed as the text because this panel has no input field.
        sendButton.setOnClickListener {
            listener.onSubmit(rateCount.element, null)
        }

        cancelButton.setOnClickListener {
            listener.onCancel()
        }

        buttonLayout.addView(cancelButton)
        buttonLayout.addView(sendButton)

        // Children stack top to bottom in this order: icon, title, body, stars, buttons.
        bannerContainer.addView(icon)
        bannerContainer.addView(triggerText)
        bannerContainer.addView(bodyText)
        bannerContainer.addView(ratingBar)
        bannerContainer.addView(buttonLayout)

        return bannerContainer
    }
}
