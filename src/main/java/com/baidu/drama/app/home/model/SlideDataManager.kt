/*
 * Keeps one shared copy of the side drawer's user profile and menu entries. Construction seeds
 * three default entries, then replaces them from the raw drawer response cached in KVStore.
 * loadUserInfo first reports the current state, then requests user/drawer. It then updates the
 * profile, the menu list and UserEntity.uk, reports again and rewrites the cache.
 */
package com.baidu.drama.app.home.model

import android.content.Context
import android.util.Pair
import com.baidu.drama.Application
import com.baidu.drama.app.detail.config.DetailParam
import com.baidu.drama.app.login.LoginFlow
import com.baidu.drama.app.login.UserEntity
import com.baidu.minivideo.kvstore.KVStore
import com.baidu.mv.drama.R
import common.network.mvideo.ApiClient
import common.network.mvideo.ApiRequest
import common.network.mvideo.ResultListener
import org.json.JSONObject

class SlideDataManager private constructor() {

    /**
     * Shared list rewritten by both the cache load and the network response, each time only when
     * tab_info is non-empty.
     */
    val menuOptions: ArrayList<MenuOptionEntity> = arrayListOf()
    var userInfo: UserProfile? = UserProfile("")

    /**
     * Returns the first entry whose id is "message", or null when none exists.
     */
    fun findMessageEntity(): MenuOptionEntity? {
        for (li in menuOptions.indices) {
            if (menuOptions[li].id == "message") {
                return menuOptions[li]
            }
        }
        return null
    }

    fun clearSysMessageCount() {
        for (li in menuOptions.indices) {
            if (menuOptions[li].id == "message") {
                menuOptions[li].clearSysMsgCount()
                break
            }
        }
    }

    fun clearUsrMessageCount() {
        for (li in menuOptions.indices) {
            if (menuOptions[li].id == "message") {
                menuOptions[li].clearUsrMsgCount()
                break
            }
        }
    }

    fun onFollowChanged(followEvent: DetailParam) {
        // Moves followNum by one, e.g. 5 becomes 6 when enabled and 4 otherwise; if userInfo or
        // its interactInfo is null, nothing is stored.
        var followCount: Int = userInfo?.interactInfo?.followNum ?: 0
        if (followEvent.enabled) {
            userInfo?.interactInfo?.followNum = ++followCount
        } else {
            userInfo?.interactInfo?.followNum = --followCount
        }
    }

    fun clear() {
        // An empty string makes a later loadFromCache fail to parse and keep the current data;
        // menuOptions is left untouched here.
        KVStore.getDefaultEngine(Application.getInstance()).putString("userInfo", "")
        userInfo?.reset()
    }

    private fun loadFromCache() {
        try {
            val data = JSONObject(KVStore.getDefaultEngine(Application.getInstance()).getString("userInfo"))
            // A missing data or user_info throws before tab_info is read, so the menu stays as it
            // was.
            val userJson = data.getJSONObject("data").getJSONObject("user_info")
            userInfo = UserProfile.parse(userJson)

            val itemArray = data.getJSONObject("data").getJSONArray("tab_info")
            if (itemArray != null && itemArray.length() > 0) {
                menuOptions.clear()
                for (i in 0 until itemArray.length()) {
                    val current: JSONObject = itemArray.get(i) as JSONObject
                    val option: MenuOptionEntity? = MenuOptionEntity.parse(current)
                    if (option != null) {
                        menuOptions.add(option)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun loadUserInfo(context: Context?, callback: Callback2?) {
        val userEntity: UserEntity = UserEntity.get()
        // Logged-out users get onError at once, and no request is sent.
        if (!userEntity.isLogin) {
            callback?.onError()
            return
        }
        // Reports the state held before the request, so the callback can fire again once the
        // response or failure arrives.
        dispatchResult(callback)

        val request = createUserInfoRequest()
        ApiClient.getInstance().send(request, object: ResultListener {
            override fun onSuccess(json: JSONObject) {
                try {
                    // A session failure is handed to LoginFlow, and the method returns without
                    // calling the callback or writing the cache.
                    if (json.optInt("errno") == 102001) {
                        LoginFlow.handleSessionFail()
                        return
                    }
                    val userJson = json.getJSONObject("data").getJSONObject("user_info")
                    userInfo = UserProfile.parse(userJson)

                    val itemArray = json.optJSONObject("data").getJSONArray("tab_info")
                    if (itemArray != null && itemArray.length() > 0) {
                        menuOptions.clear()
                        for (i in 0 until itemArray.length()) {
                            val current: JSONObject = itemArray.get(i) as JSONObject
                            val option: MenuOptionEntity? = MenuOptionEntity.parse(current)
                            if (option != null) {
                                menuOptions.add(option)
                            }
                        }
                    }
                    if (userInfo != null) {
                        val userEntityInstance: UserEntity = UserEntity.get()
                        userEntityInstance.uk = userInfo?.uk
                    }
                    // The cache is written after the callback, and only on this path.
                    dispatchResult(callback)
                    val rawString = json.toString()
                    KVStore.getDefaultEngine(context).putString("userInfo", rawString)
                } catch (e: Exception) {
                    dispatchResult(callback)
                }
            }

            override fun onFailure(exception: Exception) {
                dispatchResult(callback)
            }
        })
    }

    private fun dispatchResult(callback: Callback2?) {
        // onSuccess fires only when userInfo is non-null; a null userInfo leads to onError.
        if (userInfo == null && callback != null) {
            callback.onError()
        }
        if (userInfo != null && callback != null) {
            callback.onSuccess()
        } else {
            callback?.onError()
        }
    }

    private fun createUserInfoRequest(): ApiRequest {
        // The request goes to the drawer path with an empty parameter list.
        return object: ApiRequest {

            override fun getPath(): String {
                return "user/drawer"
            }

            override fun getParameters(): List<Pair<String, String>> {
                return arrayListOf()
            }
        }
    }

    interface Callback2 {
        fun onSuccess()
        fun onError()
    }

    companion object {
        /**
         * Created on first access under a lock, which also runs the init block and its cache load.
         */
        val instance: SlideDataManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SlideDataManager() }
    }

    /**
     * Defaults come first, so the menu has three entries even when the cache is empty or
     * unparseable.
     */
    init {
        val optionUser = MenuOptionEntity("", "", "个人主页")
        optionUser.rightType = R.drawable.icon_sidebar_mine
        optionUser.id = "mine"
        val optionInfo = MenuOptionEntity("", "", "消息")
        optionInfo.rightType = R.drawable.icon_sidebar_push
        optionInfo.id = "message"
        val optionSettings = MenuOptionEntity("", "", "设置")
        optionSettings.rightType = R.drawable.icon_sidebar_setting
        optionSettings.id = "setting"
        menuOptions.add(optionUser)
        menuOptions.add(optionInfo)
        menuOptions.add(optionSettings)
        loadFromCache()
    }
}
