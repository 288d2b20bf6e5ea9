/*
 * Tilts pages about the Y axis by 23 degrees per unit of position. Pages left of centre pivot on
 * their right edge and the others on their left edge, so position -1 gives -23 degrees.
 */
package com.baidu.drama.app.detail.page

import android.view.View
import com.baidu.minivideo.widget.container.PageContainer.PageTransformer

class RotatePageTransformer : PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.pivotX = (if (position < 0) page.width else 0).toFloat()
        page.pivotY = page.height * 0.5f
        page.rotationY = ROTATE_ANGLE * position
    }

    companion object {
        private const val ROTATE_ANGLE = 23.0f
    }
}
