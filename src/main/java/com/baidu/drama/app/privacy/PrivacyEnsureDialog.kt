/*
 * Second-step dialog shown after the user declines consent. It ignores the back key and outside
 * taps, so its single confirm button is the only way out that is wired here. That button dismisses
 * it, logs a click and reopens PrivacyDialog. Its log provider mirrors the empty one in
 * PrivacyDialog.
 */
package com.baidu.drama.app.privacy

import android.content.Context
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AppCompatDialog

import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.mv.drama.R

class PrivacyEnsureDialog(context: Context, themeResId: Int = R.style.PrivacyDialog) : AppCompatDialog(context, themeResId) {

    // Consumes the back key so the dialog stays open
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                true
            }
            else -> false
        }
    }

    init {
        setContentView(R.layout.dialog_privacy_ensure)
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.confirm_view)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dismiss()
                LogEventBuilder.create(logProvider)
                        .asClick()
                        .withValue("think_again")
                        .send("1207")
                // A new instance is created, so its init logs another display event.
                PrivacyDialog(context).show()
            }
        })
    }

    companion object {
        private class EmptyLogProvider : PageInfoProvider {
            override val page: String get() {
                return ""
            }

            override val subpage: String get() {
                return ""
            }

            override val source: String get() {
                return ""
            }

            override val prepage: String get() {
                return ""
            }

            override val presubpage: String get() {
                return ""
            }
        }

        /**
         * A new provider with all fields empty is built on every access.
         */
        private val PrivacyEnsureDialog.logProvider: PageInfoProvider
            get() = EmptyLogProvider()
    }

}
