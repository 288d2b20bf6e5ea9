/*
 * Shared singleton click listener whose onClick ignores every click it receives.
 */
package com.baidu.drama.app.detail.page

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // Do nothing
    }
}
