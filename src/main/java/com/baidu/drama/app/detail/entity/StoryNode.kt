/*
 * Models one node of an interactive story, built by parse from a two-level JSON object. The nested
 * node_info carries the node's own data: id, title, play info, force-jump flag, question, comment
 * counts and choice list. The outer object carries like, subscribe, follow and share state. Nested
 * objects go to the parse methods of VideoInfo, InteractInfo, LikeInfo, SubscribeInfo, FollowInfo,
 * ShareInfo and DetailNode. Each choice becomes an entry of choices, in array order, and
 * isChoicesEmpty reads that list once parse has filled it.
 */
package com.baidu.drama.app.detail.entity

import org.json.JSONObject

// 剧情节点
class StoryNode(val nodeId: String?) {
    var title: String? = ""
    var playInfo: VideoInfo? = null
    var isForceJump = false
    /**
     * The list instance never changes; parse appends to it rather than replacing it.
     */
    val choices: MutableList<DetailNode> = mutableListOf()
    var question: String? = ""
    var interactInfo: InteractInfo? = null
    var likeInfo: LikeInfo? = null
    var subscribeInfo: SubscribeInfo? = null
    var followInfo: FollowInfo? = null
    var shareInfo: ShareInfo? = null

    class InteractInfo {
        // 评论数
        var commentNum: Int = 0
        // 评论数字符串
        var commentNumStr: String? = null

        companion object {
            // JSON解析
            @Throws(Exception::class)
            fun parse(json: JSONObject?): InteractInfo {
                val info = InteractInfo()
                // A null json gives 0 comments and a null string; an object without these keys
                // gives 0 and an empty string.
                info.commentNum = json?.optInt("comment_num") ?: 0
                info.commentNumStr = json?.optString("comment_num_str")
                return info
            }
        }
    }

    // 是否没有选项
    val isChoicesEmpty: Boolean
        get() = choices.isEmpty()

    // 是否有效
    val isValid: Boolean
        get() {
            // 以下检查的结果未被使用，始终返回 true
            nodeId ?: false
            likeInfo?.isLiked ?: false
            playInfo ?: false
            return true
        }

    companion object {
        // JSON解析
        @Throws(Exception::class)
        fun parse(json: JSONObject?): StoryNode {
            // A missing node_info makes every node-level field below null, false or empty. The
            // like, subscribe, follow and share fields are still read from the outer json.
            val nodeInfo = json?.optJSONObject("node_info")
            val nodeId: String? = nodeInfo?.optString("node_id")
            val node = StoryNode(nodeId)
            node.title = nodeInfo?.optString("node_title")
            val playInfo = nodeInfo?.optJSONObject("play_info")
            node.playInfo = VideoInfo.parse(playInfo)
            // Only an is_force_jump of exactly 1 sets the flag.
            node.isForceJump = nodeInfo?.optInt("is_force_jump") == 1
            node.question = nodeInfo?.optString("question")
            val interactInfo = nodeInfo?.optJSONObject("interact_info")
            node.interactInfo = InteractInfo.parse(interactInfo)
            val likeInfo = json?.optJSONObject("like_info")
            node.likeInfo = LikeInfo.parse(likeInfo)
            val subscribeInfo = json?.optJSONObject("subscribe_info")
            node.subscribeInfo = SubscribeInfo.parse(subscribeInfo)
            val followInfo = json?.optJSONObject("follow_info")
            node.followInfo = FollowInfo.parse(followInfo)
            val shareInfo = json?.optJSONObject("share_info")
            node.shareInfo = ShareInfo.parse(shareInfo)
            val array = nodeInfo?.optJSONArray("choice_list")
            // len is 0 when choice_list is missing, so choices stays empty.
            val len = array?.length() ?: 0
            for (i in 0 until len) {
                val choiceJson = array?.optJSONObject(i)
                choiceJson.let {
                    val detailNode = DetailNode.parse(choiceJson)
                    node.choices.add(detailNode)
                }
            }
            return node
        }
    }
}
