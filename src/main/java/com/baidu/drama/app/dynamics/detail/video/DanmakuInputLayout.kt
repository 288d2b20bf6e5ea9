/*
 * Shows a bar with a danmaku on/off toggle and a tappable text field that opens a
 * DanmakuInputDialog, and passes user actions to an optional DanmakuInputCallback. Construction
 * decides everything. When DanmakuConfig.isDanmakuSwitchOn() is false, the bar is GONE and no
 * listeners or dialog are created. Otherwise the toggle saves its state to DanmakuConfig and
 * restyles the text through updateState, and the dialog's send and dismiss events are relayed to
 * the callback.
 */
package com.baidu.drama.app.dynamics.detail.video

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.fragment.app.FragmentActivity
import com.baidu.drama.app.detail.danmaku.callback.BarrageCallback
import com.baidu.drama.app.detail.danmaku.dialog.DanmakuInputDialog
import com.baidu.drama.app.detail.view.StatusViewController.StatusView
import com.baidu.drama.app.dynamics.config.DanmakuConfig
import com.baidu.mv.drama.R

class DanmakuInputLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr), StatusView {
    private var switchButton: ToggleButton? = null
    private var inputText: TextView? = null

    private var danmakuDialog: DanmakuInputDialog? = null
    /**
     * The host sets this after construction, so it is still null while init runs, and any switch
     * change fired during bindListeners reaches no callback.
     */
    var danmaKuInputLayoutCallback: DanmakuInputCallback? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_danmaku_input_layout, this, true)
        switchButton = findViewById<View>(R.id.switch_danmuku) as ToggleButton?
        inputText = findViewById<View>(R.id.input_danma_edit) as TextView?
        if (DanmakuConfig.isDanmakuSwitchOn()) {
            visibility = View.VISIBLE
            bindListeners()
        } else {
            visibility = View.GONE
        }
    }

    /**
     * show and hide are the StatusView hooks. hide uses INVISIBLE, so the bar keeps its space in
     * the parent, unlike the GONE set in init when the feature is off.
     */
    override fun show() {
        super.setVisibility(View.VISIBLE)
    }

    override fun hide() {
        super.setVisibility(View.INVISIBLE)
    }

    /**
     * Open shows the default hint in white_alpha70 and closed shows the close text in white_30.
     * The text stays visible in both cases, so it can still be tapped.
     */
    fun updateState(isOpen: Boolean) {
        if (switchButton != null) {
            // setChecked notifies the checked-change listener only on an actual change. So the
            // listener's own call with the same value does not loop, while a call with a different
            // value also saves it and notifies the callback.
            switchButton!!.setChecked(isOpen)
        }
        if (inputText != null) {
            if (isOpen) {
                inputText!!.setVisibility(View.VISIBLE)
                inputText!!.setTextColor(context.resources.getColor(R.color.white_alpha70))
                inputText!!.setText(DanmakuConfig.getDefaultText())

            } else {
                inputText!!.setVisibility(View.VISIBLE)
                inputText!!.setText(DanmakuConfig.getCloseText())
                inputText!!.setTextColor(context.resources.getColor(R.color.white_30))
            }
        }
    }

    /**
     * Runs once from init, and only when danmaku is enabled. It creates the dialog, so
     * danmakuDialog stays null otherwise.
     */
    private fun bindListeners() {
        inputText?.setOnClickListener {
            // The input dialog only opens while the danmaku switch is on
            if (switchButton != null && switchButton!!.isChecked()) {
                showDialogSafely()
                danmaKuInputLayoutCallback?.onInputClicked()
            }
        }
        if (switchButton != null) {
            switchButton!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    // DanmakuConfig.setToggleOn takes an Int, so the flag is stored as 1 for on
                    // and 0 for off.
                    val checked = if (isChecked) 1 else 0
                    DanmakuConfig.setToggleOn(checked)
                    updateState(isChecked);
                    danmaKuInputLayoutCallback?.onSwitchChanged(isChecked)
                }
            })
        }
        // The listener is already attached here. Restoring the saved state therefore re-runs it
        // when the layout's initial checked state differs, which writes the same value back to
        // DanmakuConfig.
        updateState(DanmakuConfig.isToggleOn())
        danmakuDialog = DanmakuInputDialog.newInstance()
        danmakuDialog!!.setHintText(DanmakuConfig.getDefaultText())
        danmakuDialog!!.setMaxLength(DanmakuConfig.getMaxWords())
        danmakuDialog!!.setSendListener(object : DanmakuInputDialog.SendListener {
            override fun send(text: String?, color: Int, duration: String?, voiceId: String?, danmaCallback: BarrageCallback?) {
                danmaKuInputLayoutCallback?.onDanmakuSent(text = text, color = color, danmaVoiceId = voiceId, barrageCallback = danmaCallback)
            }
        })
        danmakuDialog!!.setDismissListener(object : DanmakuInputDialog.DismissListener {
            // Whatever text was left in the dialog is discarded; the bar always returns to the
            // default hint.
            override fun onDismissWithText(content: String) {
                if (inputText != null) {
                    inputText!!.setText(DanmakuConfig.getDefaultText())
                }
                danmaKuInputLayoutCallback?.onInputVisibilityChanged(false)
            }

            override fun show() {
                danmaKuInputLayoutCallback?.onInputVisibilityChanged(true)
            }
        })
    }


    /**
     * Opens the dialog only when the view's context is a FragmentActivity; otherwise nothing
     * happens. Exceptions from the fragment manager are caught and printed, leaving the bar
     * unchanged.
     */
    private fun showDialogSafely() {
        try {
            val activity = context as? FragmentActivity
            activity?.let {
                // Flushing pending transactions first lets isAdded see a show committed by an
                // earlier tap, so a quick second tap does not add the same dialog twice.
                it.supportFragmentManager.executePendingTransactions()
                if (danmakuDialog != null && !(danmakuDialog!!.isAdded)) {
                    danmakuDialog!!.show(it.supportFragmentManager, "")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    interface DanmakuInputCallback {

        /**
         * color is nullable here although the dialog passes an Int, and the dialog's duration is
         * not passed on.
         */
        fun onDanmakuSent(text: String?, color: Int?, danmaVoiceId: String?, barrageCallback: BarrageCallback?)

        fun onInputClicked()

        fun onSwitchChanged(isOpen: Boolean)

        fun onInputVisibilityChanged(isShow: Boolean)
    }
}
