/*
 * Holds role info by id and serves small avatar bitmaps for barrages through a lazily created
 * shared instance. cacheRoles stores each role and prefetches its avatar at 20 dp square through
 * the image loader. getHeadBitmap first checks a local LRU keyed by avatar URL. It then checks
 * Fresco's bitmap memory cache and copies any hit into the LRU. On a miss it schedules another
 * prefetch and returns null. clearCache empties both the role map and the LRU.
 */
package com.baidu.drama.app.detail.danmaku.external

import android.graphics.Bitmap
import android.net.Uri
import android.util.LruCache
import com.baidu.drama.Application
import com.baidu.drama.app.dramadetail.model.CharacterList
import com.baidu.drama.app.dramadetail.model.RoleInfo
import com.baidu.drama.infrastructure.image.DraweeImageLoader
import com.baidu.drama.infrastructure.utils.DisplayUtils
import com.baidu.hao123.framework.utils.LogUtils
import com.facebook.common.references.CloseableReference
import com.facebook.imagepipeline.common.Priority
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.request.ImageRequestBuilder

class BarrageRoleCacheManager {
    private val entityMap = hashMapOf<String, RoleInfo>()
    private val avatarWidth = DisplayUtils.dip2px(Application.get(), 20f)
    private val avatarHeight = DisplayUtils.dip2px(Application.get(), 20f)

    // sized in kilobytes
    private val bitmapCache = object : LruCache<String, Bitmap>(60 * 1024) {
        override fun sizeOf(key: String?, value: Bitmap): Int {
            return (value.byteCount) / 1024
        }
    }

    private val resizeOptions = ResizeOptions(avatarWidth, avatarHeight)

    fun clearCache() {
        entityMap.clear()
        bitmapCache.evictAll()
    }

    fun cacheRoles(characterList: CharacterList?) {
        characterList?.characters?.let { list ->
            list.forEach {
                // A role without an id is not stored, but its avatar is still prefetched.
                it.id?.let {id ->
                    entityMap[id] = it
                }
                DraweeImageLoader.with(Application.get()).
                        resize(avatarWidth, avatarHeight).load(it.avatar).prefetch()
            }
        }
    }

    fun getHeadBitmap(id: String?): Bitmap? {
        entityMap[id]?.let {
            val headBitmap = bitmapCache[it.avatar]
            if (headBitmap != null) {
                LogUtils.d("role cache return  head from lru")
                return headBitmap
            }
            val imagePipeline = ImagePipelineFactory.getInstance()
            // This lookup only reads Fresco's in-memory bitmap cache, so its result is either
            // ready now or absent.
            val dataSource = imagePipeline.getImagePipeline().fetchImageFromBitmapCache(
                    ImageRequestBuilder.newBuilderWithSource(Uri.parse(it.avatar))
                            .setResizeOptions(resizeOptions)
                            .setRequestPriority(Priority.LOW)
                            .build(), null)

            try {
                val result = dataSource.result
                if (result != null && result.get() is CloseableBitmap) {
                    try {
                        val bitmapImage = result.get() as CloseableBitmap
                        val bitmapSrc = bitmapImage.underlyingBitmap

                        // The copy gives the LRU its own bitmap, independent of the Fresco
                        // reference that is closed below. A failed copy returns null without
                        // caching.
                        val headCopy = bitmapSrc.copy(bitmapSrc.config ?: Bitmap.Config.ARGB_8888, false)
                                ?: return null
                        bitmapCache.put(it.avatar, headCopy)
                        return headCopy
                    } finally {
                        CloseableReference.closeSafely(result)
                    }
                } else {
                    // On a miss, a prefetch is requested so a later call may find the bitmap,
                    // while this call returns null.
                    prefetchHead(id)
                }
            } finally {
                // The data source is closed on every path, including the early returns inside the
                // try.
                dataSource.close()
            }
        }

        LogUtils.d("role cache return  empty head")
        return null
    }

    fun getRoleName(id: String?): String? {
        val entity = entityMap[id]
        entity?.let {
            return entity.name
        }
        return null
    }

    private fun prefetchHead(id: String?) {
        entityMap[id]?.let {
            DraweeImageLoader.with(Application.get()).
                    resize(avatarWidth, avatarHeight).load(it.avatar).prefetch()
        }
    }

    companion object {
        /**
         * Synchronized lazy initialisation creates the instance once, on first access.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            BarrageRoleCacheManager()
        }
    }
}
