/*
 * Handles FoldableTextView clicks by launching the tapped scheme through SchemeLauncher with the
 * held context; content and toggle clicks are ignored.
 */
package com.baidu.drama.app.dynamics.view

import android.content.Context
import android.view.View
import com.baidu.drama.app.scheme.launcher.SchemeLauncher

class TextClickListener(val context: Context?) : FoldableTextView.OnTextClickListener {

    override fun onContentClick(view: View?) {}

    override fun onToggleClick(view: View?) {}

    override fun onSchemeClick(scheme: String?) {
        SchemeLauncher.launchScheme(context, scheme)
    }
}
