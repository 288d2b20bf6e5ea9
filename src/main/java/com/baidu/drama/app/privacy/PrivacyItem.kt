/*
 * Wraps one styled paragraph of the consent list for PrivacyItemViewHolder.
 */
package com.baidu.drama.app.privacy

import android.text.Spannable

class PrivacyItem(val content: Spannable) {
}
