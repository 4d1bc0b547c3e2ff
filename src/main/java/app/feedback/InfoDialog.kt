/*
 * Builds a dialog entirely in code. The init block picks the title and body strings by DialogType
 * and lets an explicit message override the body. It hides the progress bar for every type but
 * LoadingText, and for Lang adds one button per LANGUAGES entry. The views are stacked vertically
 * in a fixed order (title, body, progress, container, buttons) on a padded blue background. After
 * construction, callers add their own buttons and link texts through addButton and addLinkButton,
 * or reach the views through the getters.
 */
package app.feedback

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import fair.freevpn.vpnfair.fairvpn.fastvpn.proxy.vpn.R

/**
 * The app's dialog: a title and body for its type, a progress bar (LoadingText), a container for
 * extra views, and buttons. Lang lists the app's languages and hands the pick to the listener.
 */
class InfoDialog(
    context: Context,
    type: DialogType,
    message: String? = null,
    private val listener: OnSelectListener? = null
) : Dialog(context) {
    enum class DialogType {
        NotConnected, DC, LoadingText, TermsAndCondition, Lang, RewardLoadFail, RewardSpeedEarned, RewardSpeed
    }

    interface OnSelectListener {
        fun onSelect(key: String, label: String)
    }

    /**
     * Must be declared before title and body, since text() uses it while they are initialized;
     * Kotlin runs property initializers in order.
     */
    private val scale = ScreenScale(context)
    private val title = text(Typeface.DEFAULT_BOLD, 8)
    private val body = text(Typeface.DEFAULT, 6)
    private val progress = ProgressBar(context)
    private val container = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val buttons = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // LoadingText and TermsAndCondition get no resource texts, so their title and body stay
        // empty unless message or later calls fill them.
        val (titleRes, bodyRes) = when (type) {
            DialogType.NotConnected -> R.string.dialog_not_connected_title to R.string.dialog_not_connected_body
            DialogType.DC -> R.string.dialog_dc_title to R.string.dialog_dc_body
            DialogType.Lang -> R.string.dialog_lang_title to null
            DialogType.RewardLoadFail -> R.string.dialog_reward_fail_title to R.string.dialog_reward_fail_body
            DialogType.RewardSpeedEarned -> R.string.dialog_reward_earned_title to R.string.dialog_reward_earned_body
            DialogType.RewardSpeed -> R.string.dialog_reward_speed_title to R.string.dialog_reward_speed_body
            DialogType.LoadingText, DialogType.TermsAndCondition -> null to null
        }
        titleRes?.let { title.setText(it) }
        bodyRes?.let { body.setText(it) }
        // Runs after the resource body, so a given message replaces it; for example, DC with a
        // message shows the DC title over that message.
        message?.let { body.text = it }
        if (type != DialogType.LoadingText) hideProgress()
        if (type == DialogType.Lang) {
            LANGUAGES.forEach { (key, label) ->
                addButton(label) {
                    // Dismisses first, then passes the pick's key and label to the listener; with
                    // no listener the button only closes the dialog.
                    dismiss()
                    listener?.onSelect(key, label)
                }
            }
        }
        val padding = scale.toPx(16)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(padding, padding, padding, padding)
            setBackgroundColor(ContextCompat.getColor(context, R.color.blue_bg))
            listOf(title, body, progress, container, buttons).forEach { addView(it) }
        })
    }

    private fun text(typeface: Typeface, size: Int) = TextView(context).apply {
        setTextColor(ContextCompat.getColor(context, R.color.white))
        setTypeface(typeface)
        textSize = scale.toSp(size)
        gravity = Gravity.CENTER
    }

    /**
     * Each button spans the width with a 5 dp top margin and is appended under earlier ones in
     * call order, below the container.
     */
    fun addButton(text: String, onClick: () -> Unit) {
        buttons.addView(Button(context).apply {
            this.text = text
            setTextColor(ContextCompat.getColor(context, R.color.black))
            setBackgroundResource(R.drawable.round_btn)
            setOnClickListener { onClick() }
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            .apply { setMargins(0, scale.toPx(5), 0, 0) })
    }

    /** A link-styled text that calls onClick. */
    fun addLinkButton(text: String, onClick: () -> Unit) {
        // Goes into container rather than buttons, so link texts sit above every button whatever
        // the call order.
        container.addView(TextView(context).apply {
            this.text = text
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setTextColor(ContextCompat.getColor(context, R.color.text_color))
            gravity = Gravity.CENTER
            setPadding(0, scale.toPx(8), 0, scale.toPx(8))
            setOnClickListener { onClick() }
        })
    }

    fun setMessage(message: String) {
        body.text = message
    }

    fun hideProgress() {
        progress.visibility = View.GONE
    }

    /**
     * The getters return the views init already built; they are never null despite the nullable
     * types.
     */
    fun getContainer(): LinearLayout? = container

    fun getTitleView(): TextView? = title

    fun getBodyView(): TextView? = body

    private companion object {
        /**
         * The key is what onSelect receives; the label is the button text shown in the Lang
         * dialog.
         */
        val LANGUAGES = listOf("en" to "English", "fa" to "فارسی")
    }
}
