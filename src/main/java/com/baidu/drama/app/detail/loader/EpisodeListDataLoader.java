/*
 * Pages through a drama's episode list from the media/episodeList endpoint in both directions
 * around a current episode. It tracks the lowest loaded episode order in headIndex and the highest
 * in tailIndex. onLoadFirst fetches a window around the current episode and splits it into earlier
 * pages, reported with code 1, and later pages, reported with code 2. onLoadPrevious and
 * onLoadNext then extend those edges, each success calling notifyCompleted, then notifyPageAdded
 * per item, then notifyHasMore. More later pages depend on the server's has_more flag, while more
 * earlier pages exist whenever headIndex is above 0.
 */
package com.baidu.drama.app.detail.loader;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.baidu.drama.app.detail.entity.DramaDetail;
import com.baidu.drama.app.detail.entity.DramaEpisode;
import com.baidu.drama.app.detail.entity.EpisodeDetail;
import com.baidu.drama.app.detail.entity.UserInfo;
import com.baidu.minivideo.widget.pager.DataLoader;
import com.baidu.minivideo.widget.pager.ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import common.network.mvideo.ApiClient;
import common.network.mvideo.ApiRequest;
import common.network.mvideo.ResultListener;

public abstract class EpisodeListDataLoader extends DataLoader {
    /**
     * Sent as drama_id in every request; subclasses set it through setDramaId.
     */
    private String dramaId;
    /**
     * Starts true so the first forward load is attempted; successful first and next loads replace
     * it with the server's has_more flag.
     */
    boolean hasMore = true;
    /**
     * Episode orders of the first and last loaded items; a tailIndex of -1 makes the next forward
     * load start at order 0.
     */
    int headIndex;
    int tailIndex;

    /**
     * Cached drama and author info, taken from the current episode or from the first response
     * carrying them, and attached to parsed items through the overridable getters.
     */
    private UserInfo authorInfo;
    private DramaDetail drama;

    EpisodeListDataLoader(ValueHolder valueHolder) {
        super(valueHolder);
    }

    @Override
    protected void onLoadFirst() {
        // Needs a current episode with an order; without one it falls back to a plain forward load
        // from order 0.
        EpisodeDetail currentEpisode = getCurrentEpisode();
        if (currentEpisode != null && currentEpisode.getWatchInfo() != null
                && currentEpisode.getWatchInfo().getEpisodeOrder() != null) {
            drama = currentEpisode.getDramaInfo();
            authorInfo = currentEpisode.getAuthorInfo();
            final int episodeNum = currentEpisode.getWatchInfo().getEpisodeOrder();
            // Orders of 0 or below skip the window request: a negative order starts forward
            // loading at 0, while 0 marks the head as reached and loads from order 1.
            if (episodeNum <= 0) {
                if (episodeNum < 0) {
                    headIndex = 0;
                    tailIndex = -1;
                } else {
                    tailIndex = headIndex = 0;
                }
                onLoadNext();
                return;
            } else {
                // 第一次加载，左右各取 10 集，如果左侧不足 10 集，右侧多取
                int start, count;
                // Aims for 10 episodes before and about 10 after: order 30 gives start 20 and
                // count 20, covering orders 20 to 39, and order 5 gives start 0 and count 20.
                start = Math.max(0, episodeNum - 10);
                count = 20;
                // Order 15 would start at 5, so start drops to 0 and count becomes 15 + 11 = 26,
                // covering orders 0 to 25.
                if (start > 0 && start <= 9) {
                    // 如果开始节点小于等于 9，20集放不满，多放一些
                    start = 0;
                    count = episodeNum + 11 - start;
                }
                Log.e("EpisodeListDataLoader", "doLoadInit begin: new head at " + headIndex
                        + " tail at " + headIndex + ",start from " + start + " count " + count);
                // Kept to locate the current episode inside the response.
                String episodeId = currentEpisode.getWatchInfo().getEpisodeId();
                ApiRequest request = buildEpisodeListRequest(dramaId, start, count);
                ApiClient.getInstance().send(request, new ResultListener() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            JSONObject data = jsonObject.getJSONObject("data");
                            parseBaseInfo(data);

                            JSONObject episodeListInfo = data.getJSONObject("episode_list_info");
                            // Any value other than 1, including a missing key, means no more
                            // episodes follow.
                            hasMore = episodeListInfo.optInt("has_more") == 1;
                            JSONArray list = episodeListInfo.getJSONArray("list");
                            // An empty list returns without any notify call.
                            if (list.length() == 0) {
                                return;
                            }
                            JSONObject lastInfo = list.getJSONObject(list.length() - 1);
                            // When the last item is the current episode, nothing after it came
                            // back, so the tail is the current order and all earlier items go to
                            // the head side.
                            if (TextUtils.equals(episodeId, lastInfo.optString("episode_id"))) {
                                tailIndex = episodeNum;
                                // 如果刚好是最后一集，从右向左添加
                                insertHead(jsonObject, list);
                                Log.e("EpisodeListDataLoader",
                                        "doLoadInit finished（Insert Head）: now head at " + headIndex + " tail at "
                                                + tailIndex);
                            } else {
                                insertAndSplit(jsonObject, list, episodeId);
                                Log.e("EpisodeListDataLoader",
                                        "doLoadInit finished(Split and Insert): now head at " + headIndex
                                                + " tail at " + tailIndex);
                            }
                        } catch (Exception e) {
                            // Parse errors are reported with code 2, the same code forward loads
                            // use.
                            notifyError(2, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        notifyError(2, "");
                    }
                });
            }
        } else {
            tailIndex = -1;
            onLoadNext();
        }
    }

    /**
     * Items before the matching id become earlier pages and items after it later pages; the
     * matching item itself is not added. If the id never matches, every item lands in head.
     * headIndex becomes the first head item's order and tailIndex the last tail item's, and an
     * empty side leaves its index unchanged.
     */
    private void insertAndSplit(JSONObject object, JSONArray list, String episodeId) throws Exception {
        List<EpisodeDetail> head = new ArrayList<>();
        List<EpisodeDetail> tail = new ArrayList<>();
        boolean logCurrent = false;
        for (int i = 0; i < list.length(); i++) {
            EpisodeDetail episodeDetail = parseEpisode(list.getJSONObject(i));
            if (TextUtils.equals(episodeId, episodeDetail.getWatchInfo().getEpisodeId())) {
                logCurrent = true;
            } else if (logCurrent) {
                tail.add(episodeDetail);
            } else {
                head.add(episodeDetail);
            }
        }
        // Earlier pages are completed and notified before later ones, each side with its own
        // hasMore.
        notifyCompleted(1, object);
        for (int i = 0; i < head.size(); i++) {
            EpisodeDetail viewType = head.get(i);
            notifyPageAdded(1, 1, viewType);
            if (i == 0) {
                headIndex = viewType.getWatchInfo().getEpisodeOrder();
            }
        }
        notifyHasMore(1, headIndex != 0);
        notifyCompleted(2, object);
        for (int i = 0; i < tail.size(); i++) {
            EpisodeDetail viewType = tail.get(i);
            notifyPageAdded(2, 1, viewType);
            if (i == tail.size() - 1) {
                tailIndex = viewType.getWatchInfo().getEpisodeOrder();
            }
        }
        notifyHasMore(2, hasMore);
    }

    /**
     * Adds every item except the last, which is the current episode, as earlier pages; for orders
     * 20 to 30 with current 30, orders 20 to 29 are added and headIndex becomes 20.
     */
    private void insertHead(JSONObject jsonObject, JSONArray list) throws Exception {
        notifyCompleted(1, jsonObject);
        for (int i = 0; i < list.length() - 1; i++) {
            EpisodeDetail episodeDetail = parseEpisode(list.getJSONObject(i));
            notifyPageAdded(1, 1, episodeDetail);
            if (i == 0) {
                headIndex = episodeDetail.getWatchInfo().getEpisodeOrder();
            }
        }
        notifyHasMore(1, headIndex != 0);
    }

    /**
     * Only fills fields still null, so the first values seen are kept; an absent key is passed to
     * parse as null.
     */
    private void parseBaseInfo(JSONObject data) throws Exception {
        // 第一次加载时，记录 drama_info 和 author_info
        if (drama == null) {
            drama = DramaDetail.parse(data.optJSONObject("drama_info"));
        }
        if (authorInfo == null) {
            authorInfo = UserInfo.parse(data.optJSONObject("author_info"));
        }
    }

    @Override
    protected void onLoadPrevious() {
        // At order 0 nothing earlier exists, so it completes empty and reports no more without a
        // request.
        if (headIndex == 0) {
            notifyCompleted(1, null);
            notifyHasMore(1, false);
            return;
        }
        // 向左加载，起始位置 headIndex - 20 的最小值是 0
        int start, count;
        // Requests up to 20 episodes ending just before headIndex: head 40 gives start 20 and
        // count 20, head 12 gives start 0 and count 12, and head 25 gives start 5, pulled to 0
        // with count 25.
        start = Math.max(0, headIndex - 20);
        count = headIndex - start;
        if (start > 0 && start <= 9) {
            // 如果开始节点小于等于 9，20集放不满，多放一些
            count += start;
            start = 0;
        }
        Log.e("EpisodeListDataLoader", "doLoadHead begin: new head at " + headIndex + " tail at"
                + tailIndex + ",start from " + start + " count " + count);
        ApiRequest request = buildEpisodeListRequest(dramaId, start, count);
        ApiClient.getInstance().send(request, new ResultListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // notifyCompleted comes before the added pages, as in the other loads.
                    notifyCompleted(1, jsonObject);
                    JSONObject data = jsonObject.getJSONObject("data");
                    parseBaseInfo(data);
                    JSONArray newAddedEpisodes = data.getJSONObject("episode_list_info").getJSONArray("list");

                    // 按 episode.index 从小到大添加
                    int lastOfNew = -1;
                    int nextHead = -1;
                    for (int i = 0; i < newAddedEpisodes.length(); i++) {
                        EpisodeDetail episodeRes = parseEpisode(newAddedEpisodes.getJSONObject(i));
                        int episodeIndex = episodeRes.getWatchInfo().getEpisodeOrder();
                        // Keeps only items below the current head whose order rises strictly, so
                        // duplicates and out-of-order entries are dropped; the first kept order
                        // becomes the new head.
                        if (episodeIndex > lastOfNew && episodeIndex < headIndex) {
                            if (nextHead == -1) {
                                nextHead = episodeIndex;
                            }
                            notifyPageAdded(1, 1, episodeRes);
                            lastOfNew = episodeIndex;
                        }
                    }
                    // A page with no accepted item leaves nothing earlier to load, so the head
                    // counts as reached.
                    headIndex = nextHead == -1 ? 0 : nextHead;
                    notifyHasMore(1, headIndex != 0);
                    Log.e("EpisodeListDataLoader", "doLoadHead finished: now head at " + headIndex + " tail at "
                            + tailIndex);
                } catch (Exception e) {
                    notifyError(1, e.getMessage());
                }
            }

            @Override
            public void onFailure(Exception e) {
                notifyError(1, "");
            }
        });
    }

    @Override
    protected void onLoadNext() {
        // Without more episodes it completes empty and reports no more, skipping the request.
        if (!hasMore) {
            notifyCompleted(2, null);
            notifyHasMore(2, false);
            return;
        }
        // 向右加载，起始位置为 tailIndex + 1
        int start = tailIndex + 1;
        // Asks for the next 20 orders; with tailIndex -1 this starts at order 0.
        int count = 20;
        Log.e("EpisodeListDataLoader",
                "doLoadTail begin: head at " + headIndex + " tail at " + headIndex + ",start from " + start + " count "
                        + count);
        ApiRequest request = buildEpisodeListRequest(dramaId, start, count);
        ApiClient.getInstance().send(request, new ResultListener() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    notifyCompleted(2, jsonObject);
                    JSONObject data = jsonObject.getJSONObject("data");
                    parseBaseInfo(data);
                    JSONObject episodeListInfo = data.getJSONObject("episode_list_info");
                    hasMore = episodeListInfo.optInt("has_more") == 1;
                    JSONArray newAddedEpisodes = episodeListInfo.getJSONArray("list");
                    for (int i = 0; i < newAddedEpisodes.length(); i++) {
                        EpisodeDetail episodeRes = parseEpisode(newAddedEpisodes.getJSONObject(i));
                        int episodeIndex = episodeRes.getWatchInfo().getEpisodeOrder();
                        // Only items past the current tail are added, and the tail advances with
                        // each one, so a response overlapping loaded episodes adds nothing twice.
                        if (episodeIndex > tailIndex) {
                            notifyPageAdded(2, 1, episodeRes);
                            tailIndex = episodeIndex;
                        }
                    }
                    notifyHasMore(2, hasMore);
                    Log.e("EpisodeListDataLoader",
                            "doLoadTail finished: head at " + headIndex + " tail at " + tailIndex);
                } catch (Exception e) {
                    // Parse and network failures both report code 2 with an empty message.
                    notifyError(2, "");
                }
            }

            @Override
            public void onFailure(Exception e) {
                notifyError(2, "");
            }
        });
    }

    /**
     * Returns the episode to centre the first load on, or null to load forward from order 0.
     */
    abstract EpisodeDetail getCurrentEpisode();

    @Override
    public boolean canLoadNext() {
        return hasMore;
    }

    /**
     * Earlier pages stay available until headIndex reaches 0, independent of hasMore.
     */
    @Override
    public boolean canLoadPrevious() {
        return headIndex != 0;
    }

    /**
     * Builds a request to media/episodeList with drama_id, start_num and rn, the count, as
     * parameters.
     */
    private ApiRequest buildEpisodeListRequest(final String dramaId, final int start, final int count) {
        return new ApiRequest() {
            @Override
            public List<Pair<String, String>> getParameters() {
                List<Pair<String, String>> list = new ArrayList<>();
                list.add(Pair.create("drama_id", dramaId));
                list.add(Pair.create("start_num", "" + start));
                list.add(Pair.create("rn", "" + count));
                return list;
            }

            @Override
            public String getPath() {
                return "media/episodeList";
            }
        };
    }

    /**
     * Wraps one JSON episode with author and drama info from the getters, which
     * DetailEpisodeLoader overrides to use its feed entity instead of the cached fields.
     */
    private EpisodeDetail parseEpisode(JSONObject episodeDetailRes) throws Exception {
        EpisodeDetail episodeDetail = new EpisodeDetail(1);
        episodeDetail.setAuthorInfo(getAuthorInfo());
        episodeDetail.setDramaInfo(getDrama());
        episodeDetail.setWatchInfo(DramaEpisode.parse(episodeDetailRes));
        return episodeDetail;
    }

    protected void setDramaId(String dramaId) {
        this.dramaId = dramaId;
    }

    protected DramaDetail getDrama() {
        return drama;
    }

    protected UserInfo getAuthorInfo() {
        return authorInfo;
    }
}
