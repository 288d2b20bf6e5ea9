/*
 * Fetches barrage data for the current vid page by page as playback progress advances, and passes
 * each error-free result to the DanmakuManager through a new DanmakuLoader. onProgress works out
 * which page is needed and calls loadPage, which sends at most one request at a time through the
 * provider. The listener callbacks then record in loadedPages which pages succeeded or were given
 * up. The requesting flag, failCount and generation are shared by these paths. Nothing loads until
 * setVid gives a non-empty vid, and release bumps generation so that callbacks from earlier
 * requests are ignored.
 */
package com.baidu.barrage.source

import android.text.TextUtils
import com.baidu.barrage.controller.api.DanmakuController
import com.baidu.barrage.controller.api.DanmakuManager
import com.baidu.barrage.source.controller.DanmakuProvider
import com.baidu.barrage.source.remote.callback.DanmakuListener
import com.baidu.barrage.source.model.DanmakuData
import com.baidu.barrage.source.model.EmptyDanmakuData

class BarragePresenter(private val loader: DanmakuManager?) : DanmakuController {

    companion object {
        /**
         * The next page is prefetched only near the end of the current one. With pageSize 10,
         * progress 16 gives 6 < 7 and waits, while progress 17 gives 7, which is not below 7, so
         * page 2 loads.
         */
        private const val MIN_GAP_SECOND = 3

        private const val MAX_FAIL_COUNT = 3

        private const val DEFAULT_PAGE_SIZE = 10
    }

    private var provider: DanmakuProvider? = null

    //已经请求到对应页的数据
    private val loadedPages = mutableMapOf<Int, Boolean>()

    //正在请求
    private var requesting = false

    //是否请求成功过
    private var completed = false

    /**
     * Counts consecutive errors across all pages and resets on success or release.
     */
    private var failCount = 0

    private var vid = ""

    /**
     * Page length in progress units. Zero or less turns paging off, and the whole list is
     * requested once at offset 0.
     */
    private var pageSize = DEFAULT_PAGE_SIZE

    //每次 release 后递增，用于识别之前发出的请求
    private var generation = 0

    init {
        provider = BaseBarrageProvider().providerRef?.get()

        pageSize = provider?.interval ?: DEFAULT_PAGE_SIZE
    }

    override fun onProgress(progress: Int) {

        if (requesting || TextUtils.isEmpty(vid)) {
            return
        }

        //按页加载
        if (pageSize <= 0) {
            if (completed) {
                return
            }
            loadPage(0, 0)
        } else {
            // Progress 25 with pageSize 10 gives page 2, which is requested at offset 20.
            val page = progress / pageSize

            if (loadedPages[page] == true) {
                if (loadedPages[page + 1] == true) {
                    return
                }
                if (progress % pageSize < pageSize - MIN_GAP_SECOND) {
                    return
                }
                loadPage(page + 1, (page + 1) * pageSize)
            } else {
                // Pages that are missing or marked false, for example after an error, are
                // requested again on the next progress call.
                loadPage(page, page * pageSize)
            }
        }
    }

    override fun setVid(vid: String) {
        this.vid = vid
    }

    override fun start() {
        handleData(EmptyDanmakuData())
    }

    private fun loadPage(page: Int, offset: Int) {
        if (!loadedPages.containsKey(page)) {
            loadedPages[page] = false
        }

        if (requesting || TextUtils.isEmpty(vid)) {
            return
        }
        requesting = true
        // Captures the generation so callbacks that arrive after release return early.
        val requestGeneration = generation
        provider?.loadBarrageList(vid, offset, object : DanmakuListener {
            override fun onSuccess(data: DanmakuData<*>) {
                if (requestGeneration != generation) {
                    return
                }
                if (loadedPages[page] == true) {
                    return
                }
                handleData(data)
                loadedPages[page] = true
                completed = true
                requesting = false
                failCount = 0
            }

            override fun onError(exception: String) {
                if (requestGeneration != generation) {
                    return
                }
                failCount++
                if (failCount > MAX_FAIL_COUNT) {
                    loadedPages[page] = true
                }
                requesting = false
            }
        })
    }

    private fun handleData(data: DanmakuData<*>) {
        // Only errno 0 is submitted; any other result is dropped.
        when (data.errno) {
            0 -> submitData(data)
        }
    }

    private fun submitData(data: DanmakuData<*>?) {
        if (data != null) {
            loader?.loadData(DanmakuLoader(), data, true)
        }
    }

    override fun release() {
        generation++
        loadedPages.clear()
        requesting = false
        failCount = 0
    }
}
