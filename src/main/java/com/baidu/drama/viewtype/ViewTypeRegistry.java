/*
 * Maps each feed viewType string to the FeedItemFactory class that builds that kind of item, and
 * to a fixed integer id. viewTypeMap is filled once, in the static initializer, when the class
 * loads. getViewTypeId switches on the same 25 strings and returns 1001 to 1025 in registration
 * order, or -1 for any other string. A new type needs both a map entry and a matching case, or its
 * id will be -1 while its factory is registered.
 */
package com.baidu.drama.viewtype;

import com.baidu.drama.app.dramaupdate.factory.LastWeekDramaFactory;
import com.baidu.drama.app.dramaupdate.factory.NewDramaNoticeFactory;
import com.baidu.drama.app.dramaupdate.factory.NextWeekDramaFactory;
import com.baidu.drama.app.dramaupdate.factory.NextWeekTitleFactory;
import com.baidu.drama.app.dynamics.factory.EpisodeUpdateFactory;
import com.baidu.drama.app.dynamics.factory.HorizontalVideoFactory;
import com.baidu.drama.app.dynamics.factory.PeripheryFactory;
import com.baidu.drama.app.dynamics.factory.TextFactory;
import com.baidu.drama.app.dynamics.factory.TextImageFactory;
import com.baidu.drama.app.dynamics.factory.VideoFactory;
import com.baidu.drama.app.feed.framework.FeedItemFactory;
import com.baidu.drama.app.my.feed.PublishFeedFactory;
import com.baidu.drama.app.my.feed.PublishInteractiveFactory;
import com.baidu.drama.app.my.feed.TraceFeedFactory;
import com.baidu.drama.app.my.feed.WatchHistoryFeedFactory;
import com.baidu.drama.app.popular.template.feed.FeedHorizontalTemplate;
import com.baidu.drama.app.popular.template.feed.FeedLeftVerticalImgTemplate;
import com.baidu.drama.app.popular.template.feed.FeedOneImgOperationTemplate;
import com.baidu.drama.app.popular.template.feed.FeedOneImgTemplate;
import com.baidu.drama.app.popular.template.feed.FeedPeripheryScrollTemplate;
import com.baidu.drama.app.popular.template.feed.FeedPopularScrollTemplate;
import com.baidu.drama.app.popular.template.feed.FeedThreeImgTemplate;
import com.baidu.drama.app.popular.template.feed.FeedTraceScrollTemplate;
import com.baidu.drama.app.popular.template.feed.FeedTwoImgTemplate;
import com.baidu.drama.app.popular.template.feed.FeedVideoPlayerTemplate;
import com.baidu.drama.app.search.card.SearchVerticalCard;

import java.util.HashMap;

/**
 * 所有Feed流ViewType在这里注册
 */
public class ViewTypeRegistry {
    /**
     * Each of the 25 keys is put once, so no entry overwrites another; looking up an unregistered
     * key in the HashMap returns null.
     */
    public static HashMap<String, Class<? extends FeedItemFactory>> viewTypeMap = new HashMap<>();

    static {
        // 搜索-剧融合
        viewTypeMap.put("search_drama_vertical", SearchVerticalCard.class);

        // 动态
        viewTypeMap.put("dynamic_episode", EpisodeUpdateFactory.class);

        // The six dynamic_ keys, with search_drama_vertical before them, take ids 1001 to 1007 in
        // getViewTypeId.
        viewTypeMap.put("dynamic_video_horizontal", HorizontalVideoFactory.class);

        viewTypeMap.put("dynamic_periphery", PeripheryFactory.class);

        viewTypeMap.put("dynamic_text_image", TextImageFactory.class);

        viewTypeMap.put("dynamic_text", TextFactory.class);

        viewTypeMap.put("dynamic_video_vertical", VideoFactory.class);

        // feed流类型
        //普通剧集(上周)
        viewTypeMap.put("timeline_lastweek_drama_normal", LastWeekDramaFactory.class);
        //普通剧集(下周)
        viewTypeMap.put("timeline_nextweek_drama_normal", NextWeekDramaFactory.class);
        //第一次开播的剧集
        viewTypeMap.put("timeline_nextweek_drama_new", NewDramaNoticeFactory.class);
        //时间线通知信息
        viewTypeMap.put("timeline_nextweek_title", NextWeekTitleFactory.class);

        // The ten hotfeed_ keys map to template classes and take ids 1012 to 1021;
        // hotfeed_operation is the only one without the drama_ part.
        viewTypeMap.put("hotfeed_drama_one_columns", FeedOneImgTemplate.class);

        viewTypeMap.put("hotfeed_drama_two_columns", FeedTwoImgTemplate.class);

        viewTypeMap.put("hotfeed_drama_multi_episode", FeedPopularScrollTemplate.class);

        viewTypeMap.put("hotfeed_operation", FeedOneImgOperationTemplate.class);

        viewTypeMap.put("hotfeed_drama_horizontal", FeedHorizontalTemplate.class);

        viewTypeMap.put("hotfeed_drama_subscribe", FeedTraceScrollTemplate.class);

        viewTypeMap.put("hotfeed_drama_periphery", FeedPeripheryScrollTemplate.class);

        viewTypeMap.put("hotfeed_drama_vertical", FeedLeftVerticalImgTemplate.class);

        viewTypeMap.put("hotfeed_drama_major", FeedVideoPlayerTemplate.class);

        // The four timeline_ keys above take ids 1008 to 1011; the four personal-centre keys below
        // take 1022 to 1025.
        viewTypeMap.put("hotfeed_drama_three_columns", FeedThreeImgTemplate.class);

        //------------------------ 个人中心的Feed流类型 --------------------------------------------
        // 观看记录feed流
        viewTypeMap.put("watchlist_drama_normal", WatchHistoryFeedFactory.class);

        // 追更feed流
        viewTypeMap.put("subscribe_drama_normal", TraceFeedFactory.class);

        // 发布feed流（横版）
        viewTypeMap.put("publish_drama_horizontal", PublishInteractiveFactory.class);

        // 发布feed流
        viewTypeMap.put("publish_drama_normal", PublishFeedFactory.class);
    }

    /**
     * Java's switch on a String calls hashCode first, so a null viewType throws
     * NullPointerException instead of returning -1.
     */
    public static int getViewTypeId(String viewType) {
        switch (viewType) {
            // Ids follow the order of the puts in the static block. Example: "dynamic_text" is the
            // sixth key registered, so it returns 1006.
            case "search_drama_vertical":
                return 1001;
            case "dynamic_episode":
                return 1002;
            case "dynamic_video_horizontal":
                return 1003;
            case "dynamic_periphery":
                return 1004;
            case "dynamic_text_image":
                return 1005;
            case "dynamic_text":
                return 1006;
            case "dynamic_video_vertical":
                return 1007;
            case "timeline_lastweek_drama_normal":
                return 1008;
            case "timeline_nextweek_drama_normal":
                return 1009;
            case "timeline_nextweek_drama_new":
                return 1010;
            case "timeline_nextweek_title":
                return 1011;
            case "hotfeed_drama_one_columns":
                return 1012;
            case "hotfeed_drama_two_columns":
                return 1013;
            case "hotfeed_drama_multi_episode":
                return 1014;
            case "hotfeed_operation":
                return 1015;
            case "hotfeed_drama_horizontal":
                return 1016;
            case "hotfeed_drama_subscribe":
                return 1017;
            case "hotfeed_drama_periphery":
                return 1018;
            case "hotfeed_drama_vertical":
                return 1019;
            case "hotfeed_drama_major":
                return 1020;
            case "hotfeed_drama_three_columns":
                return 1021;
            case "watchlist_drama_normal":
                return 1022;
            case "subscribe_drama_normal":
                return 1023;
            case "publish_drama_horizontal":
                return 1024;
            case "publish_drama_normal":
                return 1025;
            // Covers every string that is not one of the 25 keys, including an empty string;
            // registered types always get a positive id.
            default:
                // -1: unknown viewType.  Please register the viewType
                return -1;
        }
    }
}
