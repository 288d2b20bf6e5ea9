/*
 * Shows the consent text as a scrolling list of styled paragraphs and keeps the dialog up until
 * the user taps one of its two buttons. The init block builds the first paragraph with two
 * colored, tappable link ranges, hands it and two plain paragraphs to a RecyclerView adapter, and
 * logs a display event. Disagree dismisses this dialog and opens PrivacyEnsureDialog, whose
 * confirm button opens a new PrivacyDialog, so the two alternate until the user agrees. Agree
 * stores consent through PrivacyHelper, clears its showing flag, and finishes the host Activity
 * when the context is one.
 */
package com.baidu.drama.app.privacy

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AppCompatDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.baidu.drama.app.applog.LogEventBuilder
import com.baidu.drama.app.applog.PageInfoProvider
import com.baidu.drama.app.webview.WebViewActivity
import com.baidu.drama.infrastructure.adapter.AdapterBuilder
import com.baidu.mobstat.StatService
import com.baidu.mv.drama.R

class PrivacyDialog @JvmOverloads constructor(context: Context, themeResId: Int = R.style.PrivacyDialog) : AppCompatDialog(context, themeResId) {

    private var recyclerView: RecyclerView? = null

    /**
     * A tap opens the stored url in WebViewActivity; taps only reach onClick because
     * PrivacyItemViewHolder sets LinkMovementMethod on its TextView.
     */
    class UrlClickableSpan(private val url: String) : ClickableSpan() {
        override fun updateDrawState(ds: TextPaint) {
            // Uses the paint's link color and removes the underline; the same range also carries a
            // ForegroundColorSpan.
            ds.color = ds.linkColor
            ds.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            val context = widget.context
            WebViewActivity.openUrl(context, url, "")
        }
    }

    // Consumes the back key so the dialog stays open
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Every other key returns false without calling the superclass handler.
        return when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                true
            }
            else -> false
        }
    }

    init {
        setContentView(R.layout.dialog_privacy)
        recyclerView = findViewById(R.id.recyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // Each PrivacyItem is bound to a view_privacy_item row through PrivacyItemViewHolder.
        val adapter = AdapterBuilder.create(context)
                .register(PrivacyItem::class.java, R.layout.view_privacy_item, PrivacyItemViewHolder::class.java)
                .build<PrivacyItem>()
        val privacyItems = ArrayList<PrivacyItem>()
        val ssb = SpannableStringBuilder()
        ssb.append(context.getString(R.string.privacy_content))
        // The start offset is taken before the link text is appended, so the spans cover exactly
        // that text: a 100-char body and a 6-char link give spans over [100, 106).
        var start = ssb.length
        var linkColor = Color.parseColor("#31B284")
        var str = context.getString(R.string.privacy_content_link_protocol)
        ssb.append(str)
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing over the text appended right after the
        // link.
        ssb.setSpan(ForegroundColorSpan(linkColor), start, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(UrlClickableSpan("https://app.example/d/growth/useragreement"), start, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.append(context.getString(R.string.privacy_content_link))
        // The start offset moves to the current end so the second link's spans cover only the
        // second link text.
        start = ssb.length
        str = context.getString(R.string.privacy_content_link_privacy)
        ssb.append(str)
        ssb.setSpan(ForegroundColorSpan(linkColor), start, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.setSpan(UrlClickableSpan("https://app.example/d/growth/privacyagreement"), start, ssb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Only this first item carries links; the next two items are plain text.
        privacyItems.add(PrivacyItem(ssb))
        privacyItems.add(PrivacyItem(SpannableString(context.getString(R.string.privacy_content_item_1))))
        privacyItems.add(PrivacyItem(SpannableString(context.getString(R.string.privacy_content_item_2))))
        adapter.items = privacyItems
        recyclerView?.adapter = adapter
        // Sent from init, so a display event is logged every time a PrivacyDialog is built,
        // including each rebuild from PrivacyEnsureDialog.
        LogEventBuilder.create(logProvider)
                .asDisplay()
                .withValue("privacy_pop")
                .send("1207")
        findViewById<View>(R.id.not_agree_view)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LogEventBuilder.create(logProvider)
                        .asClick()
                        .withValue("privacy_disagree")
                        .send("1207")
                // PrivacyHelper's showing flag stays true here, so showIfNeeded does not launch
                // another prompt while the ensure dialog is up.
                dismiss()
                PrivacyEnsureDialog(context).show()
            }
        })
        findViewById<View>(R.id.agree_view)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                LogEventBuilder.create(logProvider)
                        .asClick()
                        .withValue("privacy_agree")
                        .send("1207")
                // Consent is stored and the lifecycle callbacks are removed before the flag is
                // cleared, so later resumes find consent already given.
                PrivacyHelper.instance.agreePrivacy()
                StatService.setAuthorizedState(context, true)
                PrivacyHelper.instance.setDialogShowing(false)
                dismiss()
                // With an Activity context, that Activity is closed along with the dialog; with
                // any other context only the dialog goes away.
                if (context is Activity) {
                    context.finish()
                }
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
         * A new provider is built on every access, and all five of its fields are empty, so these
         * events carry no page details.
         */
        private val PrivacyDialog.logProvider: PageInfoProvider
            get() = EmptyLogProvider()
    }

}
