/*
 * Holds the built-in emoji table and the user's recently used emoji codes. A static initializer
 * fills emojiMap, which maps bracketed text codes to an EmojiItem carrying an id and a drawable
 * resource; getEmojiResId resolves a code to its drawable through it. The recent list is filled
 * lazily from EmotionPrefs, where it is stored as a JSON array string, and only for a logged-in
 * user. addRecentEmojis moves codes to the front of that list and writes back the first 20. All
 * state is static, so every caller shares one map and one recent list, while logEmojiClick builds
 * a JSON event and sends it through UbcLog.
 */
package com.pridatec.emoji;

import android.text.TextUtils;

import com.baidu.hao123.framework.BaseApplication;
import com.baidu.mv.drama.R;
import com.pridatec.api.LoginChecker;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.log.UbcLog;

public class EmojiManager {

    /**
     * Public and mutable: any caller can add or remove entries, and getEmojiResId sees the change.
     * Iteration follows the put order in the static block.
     */
    public static LinkedHashMap<String, EmojiItem> emojiMap = new LinkedHashMap<String, EmojiItem>();
    /**
     * Kept most recent first. Empty means not loaded yet, so getRecentEmojis reads the saved
     * string again whenever this list is empty.
     */
    private static List<String> recentEmojis = new LinkedList<String>();

    /**
     * One built-in emoji: id is a digit string, text is the bracketed code that also keys
     * emojiMap, and resId is the drawable. resId is boxed, and getEmojiResId maps a null resId to
     * -1.
     */
    public static class EmojiItem {
        public String id;
        public String text;
        public Integer resId;

        public EmojiItem(String id, String text, Integer resId) {
            this.id = id;
            this.text = text;
            this.resId = resId;
        }
    }

    static {
        // Items are created in one order and put into emojiMap in another. The put order is what
        // LinkedHashMap iteration yields, so [滑稽] comes before [微笑] even though [微笑] is built
        // first. A repeated key would replace the earlier item but keep the original position.
        EmojiItem emojiItem1 = new EmojiItem("001001", "[微笑]", R.drawable.face_01);
        EmojiItem emojiItem2 = new EmojiItem("001071", "[滑稽]", R.drawable.face_71);
        EmojiItem emojiItem3 = new EmojiItem("001003", "[期待]", R.drawable.face_03);
        EmojiItem emojiItem4 = new EmojiItem("001004", "[大笑]", R.drawable.face_04);
        EmojiItem emojiItem5 = new EmojiItem("001067", "[坏笑]", R.drawable.face_67);
        EmojiItem emojiItem6 = new EmojiItem("001005", "[鼓掌]", R.drawable.face_05);
        EmojiItem emojiItem7 = new EmojiItem("001020", "[流泪]", R.drawable.face_20);
        EmojiItem emojiItem8 = new EmojiItem("001068", "[没眼看]", R.drawable.face_68);
        EmojiItem emojiItem9 = new EmojiItem("001069", "[嘿哈]", R.drawable.face_69);
        EmojiItem emojiItem10 = new EmojiItem("001070", "[前面的别走]", R.drawable.face_70);
        EmojiItem emojiItem11 = new EmojiItem("001011", "[汗]", R.drawable.face_11);
        EmojiItem emojiItem12 = new EmojiItem("001012", "[抠鼻]", R.drawable.face_12);
        EmojiItem emojiItem13 = new EmojiItem("001072", "[捂脸]", R.drawable.face_72);
        EmojiItem emojiItem14 = new EmojiItem("001073", "[左捂脸]", R.drawable.face_73);
        EmojiItem emojiItem15 = new EmojiItem("001013", "[哼]", R.drawable.face_13);
        EmojiItem emojiItem16 = new EmojiItem("001023", "[色]", R.drawable.face_23);
        EmojiItem emojiItem17 = new EmojiItem("001060", "[赞同]", R.drawable.face_60);
        EmojiItem emojiItem18 = new EmojiItem("001074", "[666]", R.drawable.face_74);
        EmojiItem emojiItem19 = new EmojiItem("001055", "[鲜花]", R.drawable.face_55);
        EmojiItem emojiItem20 = new EmojiItem("001006", "[悠闲]", R.drawable.face_06);
        EmojiItem emojiItem21 = new EmojiItem("001002", "[开心]", R.drawable.face_02);
        EmojiItem emojiItem22 = new EmojiItem("001034", "[偷笑]", R.drawable.face_34);
        EmojiItem emojiItem23 = new EmojiItem("001065", "[打call]", R.drawable.face_65);
        EmojiItem emojiItem24 = new EmojiItem("001032", "[阴险]", R.drawable.face_32);
        EmojiItem emojiItem25 = new EmojiItem("001066", "[尬笑]", R.drawable.face_66);
        EmojiItem emojiItem26 = new EmojiItem("001007", "[笑哭]", R.drawable.face_07);
        EmojiItem emojiItem27 = new EmojiItem("001019", "[大哭]", R.drawable.face_19);
        EmojiItem emojiItem28 = new EmojiItem("001047", "[吐]", R.drawable.face_47);
        EmojiItem emojiItem29 = new EmojiItem("001014", "[发怒]", R.drawable.face_14);
        EmojiItem emojiItem30 = new EmojiItem("001061", "[药丸]", R.drawable.face_61);
        EmojiItem emojiItem31 = new EmojiItem("001056", "[中国加油]", R.drawable.face_56);
        EmojiItem emojiItem32 = new EmojiItem("001057", "[庆祝]", R.drawable.face_57);
        EmojiItem emojiItem33 = new EmojiItem("001021", "[害羞]", R.drawable.face_21);
        EmojiItem emojiItem34 = new EmojiItem("001022", "[亲亲]", R.drawable.face_22);
        EmojiItem emojiItem35 = new EmojiItem("001024", "[舔屏]", R.drawable.face_24);
        EmojiItem emojiItem36 = new EmojiItem("001018", "[惊哭]", R.drawable.face_18);
        EmojiItem emojiItem37 = new EmojiItem("001025", "[得意]", R.drawable.face_25);
        EmojiItem emojiItem38 = new EmojiItem("001026", "[疑问]", R.drawable.face_26);
        EmojiItem emojiItem39 = new EmojiItem("001008", "[不要啊]", R.drawable.face_08);
        EmojiItem emojiItem40 = new EmojiItem("001028", "[大哈]", R.drawable.face_28);
        EmojiItem emojiItem41 = new EmojiItem("001029", "[二哈]", R.drawable.face_29);
        EmojiItem emojiItem42 = new EmojiItem("001030", "[三哈]", R.drawable.face_30);
        EmojiItem emojiItem43 = new EmojiItem("001009", "[啊]", R.drawable.face_09);
        EmojiItem emojiItem44 = new EmojiItem("001016", "[不高兴]", R.drawable.face_16);
        EmojiItem emojiItem45 = new EmojiItem("001033", "[你懂的]", R.drawable.face_33);
        EmojiItem emojiItem46 = new EmojiItem("001017", "[囧]", R.drawable.face_17);
        EmojiItem emojiItem47 = new EmojiItem("001010", "[哟]", R.drawable.face_10);
        EmojiItem emojiItem48 = new EmojiItem("001037", "[再见]", R.drawable.face_37);
        EmojiItem emojiItem49 = new EmojiItem("001038", "[鄙视]", R.drawable.face_38);
        EmojiItem emojiItem50 = new EmojiItem("001039", "[抓狂]", R.drawable.face_39);
        EmojiItem emojiItem51 = new EmojiItem("001040", "[咒骂]", R.drawable.face_40);
        EmojiItem emojiItem52 = new EmojiItem("001049", "[同上]", R.drawable.face_49);
        EmojiItem emojiItem53 = new EmojiItem("001041", "[衰]", R.drawable.face_41);
        EmojiItem emojiItem54 = new EmojiItem("001042", "[骷髅]", R.drawable.face_42);
        EmojiItem emojiItem55 = new EmojiItem("001043", "[嘘]", R.drawable.face_43);
        EmojiItem emojiItem56 = new EmojiItem("001044", "[闭嘴]", R.drawable.face_44);
        EmojiItem emojiItem57 = new EmojiItem("001045", "[呆]", R.drawable.face_45);
        EmojiItem emojiItem58 = new EmojiItem("001046", "[什么鬼]", R.drawable.face_46);
        EmojiItem emojiItem59 = new EmojiItem("001031", "[白眼]", R.drawable.face_31);
        EmojiItem emojiItem60 = new EmojiItem("001035", "[睡觉]", R.drawable.face_35);
        EmojiItem emojiItem61 = new EmojiItem("001036", "[哈欠]", R.drawable.face_36);
        EmojiItem emojiItem62 = new EmojiItem("001027", "[晕]", R.drawable.face_27);
        EmojiItem emojiItem63 = new EmojiItem("001015", "[委屈]", R.drawable.face_15);
        EmojiItem emojiItem64 = new EmojiItem("001048", "[已阅]", R.drawable.face_48);
        EmojiItem emojiItem65 = new EmojiItem("001050", "[友军]", R.drawable.face_50);
        EmojiItem emojiItem66 = new EmojiItem("001051", "[爱钱]", R.drawable.face_51);
        EmojiItem emojiItem67 = new EmojiItem("001053", "[国宝]", R.drawable.face_53);
        EmojiItem emojiItem68 = new EmojiItem("001054", "[羊驼]", R.drawable.face_54);
        EmojiItem emojiItem69 = new EmojiItem("001062", "[蜡烛]", R.drawable.face_62);
        EmojiItem emojiItem70 = new EmojiItem("001058", "[生日蛋糕]", R.drawable.face_58);
        EmojiItem emojiItem71 = new EmojiItem("001059", "[MicDrop]", R.drawable.face_59);
        EmojiItem emojiItem72 = new EmojiItem("001052", "[Freestyle]", R.drawable.face_52);
        EmojiItem emojiItem73 = new EmojiItem("001080", "[饺子]", R.drawable.face_80);
        EmojiItem emojiItem74 = new EmojiItem("001063", "[鸡蛋]", R.drawable.face_63);
        EmojiItem emojiItem75 = new EmojiItem("001064", "[浪]", R.drawable.face_64);
        EmojiItem emojiItem76 = new EmojiItem("001077", "[红包]", R.drawable.face_77);
        EmojiItem emojiItem77 = new EmojiItem("001078", "[鞭炮]", R.drawable.face_78);
        EmojiItem emojiItem78 = new EmojiItem("001076", "[福]", R.drawable.face_76);
        EmojiItem emojiItem79 = new EmojiItem("001079", "[财神]", R.drawable.face_79);
        EmojiItem emojiItem80 = new EmojiItem("001081", "[车票]", R.drawable.face_81);
        EmojiItem emojiItem81 = new EmojiItem("001082", "[火车]", R.drawable.face_82);
        EmojiItem emojiItem82 = new EmojiItem("001083", "[飞机]", R.drawable.face_83);
        EmojiItem emojiItem83 = new EmojiItem("001092", "[锦鲤]", R.drawable.face_92);
        EmojiItem emojiItem84 = new EmojiItem("001093", "[2019]", R.drawable.face_93);
        EmojiItem emojiItem85 = new EmojiItem("001094", "[猪年]", R.drawable.face_94);
        EmojiItem emojiItem86 = new EmojiItem("001095", "[双手鼓掌]", R.drawable.face_95);
        EmojiItem emojiItem87 = new EmojiItem("001096", "[火焰]", R.drawable.face_96);
        EmojiItem emojiItem88 = new EmojiItem("001097", "[祈福]", R.drawable.face_97);
        EmojiItem emojiItem89 = new EmojiItem("001098", "[亲吻]", R.drawable.face_98);
        EmojiItem emojiItem90 = new EmojiItem("001099", "[天使]", R.drawable.face_99);
        EmojiItem emojiItem91 = new EmojiItem("001100", "[樱花]", R.drawable.face_100);
        EmojiItem emojiItem92 = new EmojiItem("001101", "[加油]", R.drawable.face_101);
        //初始化列表
        emojiMap.put("[滑稽]", emojiItem2);
        emojiMap.put("[捂脸]", emojiItem13);
        emojiMap.put("[赞同]", emojiItem17);
        emojiMap.put("[大笑]", emojiItem4);
        emojiMap.put("[左捂脸]", emojiItem14);
        emojiMap.put("[坏笑]", emojiItem5);
        emojiMap.put("[微笑]", emojiItem1);
        emojiMap.put("[抠鼻]", emojiItem12);
        emojiMap.put("[没眼看]", emojiItem8);
        emojiMap.put("[鲜花]", emojiItem19);
        emojiMap.put("[流泪]", emojiItem7);
        emojiMap.put("[期待]", emojiItem3);
        emojiMap.put("[汗]", emojiItem11);
        emojiMap.put("[前面的别走]", emojiItem10);
        emojiMap.put("[哼]", emojiItem15);
        emojiMap.put("[笑哭]", emojiItem26);
        emojiMap.put("[666]", emojiItem18);
        emojiMap.put("[嘿哈]", emojiItem9);
        emojiMap.put("[色]", emojiItem16);
        emojiMap.put("[锦鲤]", emojiItem83);
        emojiMap.put("[鼓掌]", emojiItem6);
        emojiMap.put("[吐]", emojiItem28);
        emojiMap.put("[偷笑]", emojiItem22);
        emojiMap.put("[疑问]", emojiItem38);
        emojiMap.put("[尬笑]", emojiItem25);
        emojiMap.put("[发怒]", emojiItem29);
        emojiMap.put("[大哭]", emojiItem27);
        emojiMap.put("[阴险]", emojiItem24);
        emojiMap.put("[加油]", emojiItem92);
        emojiMap.put("[打call]", emojiItem23);
        emojiMap.put("[飞机]", emojiItem82);
        emojiMap.put("[三哈]", emojiItem42);
        emojiMap.put("[悠闲]", emojiItem20);
        emojiMap.put("[祈福]", emojiItem88);
        emojiMap.put("[鄙视]", emojiItem49);
        emojiMap.put("[鸡蛋]", emojiItem74);
        emojiMap.put("[开心]", emojiItem21);
        emojiMap.put("[双手鼓掌]", emojiItem86);
        emojiMap.put("[蜡烛]", emojiItem69);
        emojiMap.put("[2019]", emojiItem84);
        emojiMap.put("[财神]", emojiItem79);
        emojiMap.put("[福]", emojiItem78);
        emojiMap.put("[猪年]", emojiItem85);
        emojiMap.put("[鞭炮]", emojiItem77);
        emojiMap.put("[红包]", emojiItem76);
        emojiMap.put("[舔屏]", emojiItem35);
        emojiMap.put("[中国加油]", emojiItem31);
        emojiMap.put("[你懂的]", emojiItem45);
        emojiMap.put("[咒骂]", emojiItem51);
        emojiMap.put("[不高兴]", emojiItem44);
        emojiMap.put("[什么鬼]", emojiItem58);
        emojiMap.put("[骷髅]", emojiItem54);
        emojiMap.put("[天使]", emojiItem90);
        emojiMap.put("[友军]", emojiItem65);
        emojiMap.put("[得意]", emojiItem37);
        emojiMap.put("[衰]", emojiItem53);
        emojiMap.put("[亲吻]", emojiItem89);
        emojiMap.put("[大哈]", emojiItem40);
        emojiMap.put("[惊哭]", emojiItem36);
        emojiMap.put("[二哈]", emojiItem41);
        emojiMap.put("[白眼]", emojiItem59);
        emojiMap.put("[害羞]", emojiItem33);
        emojiMap.put("[饺子]", emojiItem73);
        emojiMap.put("[晕]", emojiItem62);
        emojiMap.put("[生日蛋糕]", emojiItem70);
        emojiMap.put("[呆]", emojiItem57);
        emojiMap.put("[亲亲]", emojiItem34);
        emojiMap.put("[车票]", emojiItem80);
        emojiMap.put("[药丸]", emojiItem30);
        emojiMap.put("[浪]", emojiItem75);
        emojiMap.put("[火车]", emojiItem81);
        emojiMap.put("[委屈]", emojiItem63);
        emojiMap.put("[庆祝]", emojiItem32);
        emojiMap.put("[再见]", emojiItem48);
        emojiMap.put("[同上]", emojiItem52);
        emojiMap.put("[抓狂]", emojiItem50);
        emojiMap.put("[囧]", emojiItem46);
        emojiMap.put("[哈欠]", emojiItem61);
        emojiMap.put("[啊]", emojiItem43);
        emojiMap.put("[闭嘴]", emojiItem56);
        emojiMap.put("[MicDrop]", emojiItem71);
        emojiMap.put("[已阅]", emojiItem64);
        emojiMap.put("[哟]", emojiItem47);
        emojiMap.put("[国宝]", emojiItem67);
        emojiMap.put("[嘘]", emojiItem55);
        emojiMap.put("[爱钱]", emojiItem66);
        emojiMap.put("[不要啊]", emojiItem39);
        emojiMap.put("[Freestyle]", emojiItem72);
        emojiMap.put("[睡觉]", emojiItem60);
        emojiMap.put("[羊驼]", emojiItem68);
        emojiMap.put("[火焰]", emojiItem87);
        emojiMap.put("[樱花]", emojiItem91);

    }

    /**
     * When logged out, a new empty ArrayList is returned on each call, and the shared list is
     * neither read nor loaded. When logged in, the live shared list is returned, so changes made
     * by the caller change the cache.
     */
    public static List<String> getRecentEmojis() {
        if (!LoginChecker.isLogin()) {
            return new ArrayList<String>();
        }
        // Loads only when the cache is empty; if the saved string is empty or absent, nothing is
        // added and the next call reads it again.
        if (recentEmojis.size() == 0) {
            String mEmoticonString = EmotionPrefs.loadEmotionString(BaseApplication.getInstance());
            if (!TextUtils.isEmpty(mEmoticonString)) {
                try {
                    // A JSONException skips the rest of the load: nothing is added if the string
                    // does not parse, and entries read before a failing getString stay.
                    JSONArray emoticonArray = new JSONArray(mEmoticonString);
                    int size = emoticonArray.length();

                    if (0 < size) {
                        for (int i = 0; i < size; i++) {
                            String value = emoticonArray.getString(i);
                            recentEmojis.add(value);
                        }
                    }
                } catch (JSONException e) {
                    // Do nothing
                }
            }
        }

        return recentEmojis;
    }

    /**
     * Clears only the in-memory cache. The saved string stays, so a later getRecentEmojis for a
     * logged-in user reloads it.
     */
    public static void clearRecentEmojis() {
        if (recentEmojis != null) {
            recentEmojis.clear();
        }
    }


    /**
     * The parameter hides the field, hence the qualified EmojiManager.recentEmojis. Walking the
     * input from last to first and inserting each at the front puts the input at the head in its
     * own order, and an existing entry moves up instead of repeating. Example: the list [A, B, C]
     * with input [C, D] becomes [C, D, A, B]. A null or empty input changes nothing and saves
     * nothing. If the in-memory list is still empty, saved entries are first loaded through
     * getRecentEmojis, so the save keeps them.
     */
    public static void addRecentEmojis(List<String> recentEmojis) {
        if (recentEmojis != null && recentEmojis.size() > 0) {
            // When logged out this loads nothing, so what gets saved is the input plus whatever
            // was already in memory.
            getRecentEmojis();
            for (int i = recentEmojis.size() - 1; i >= 0; i--) {
                // The argument is a String, so this calls remove(Object), dropping the first equal
                // entry rather than an entry at an index.
                if (EmojiManager.recentEmojis.contains(recentEmojis.get(i))) {
                    EmojiManager.recentEmojis.remove(recentEmojis.get(i));
                }
                EmojiManager.recentEmojis.add(0, recentEmojis.get(i));
            }

            JSONArray array = new JSONArray();
            // Only the first 20 entries are saved, while memory keeps all of them. With 25 entries
            // in memory, entries 0 to 19 are written, and the last 5 are gone once the cache is
            // reloaded.
            int max = Math.min(20, EmojiManager.recentEmojis.size());
            for (int i = 0; i < max; i++) {
                array.put(EmojiManager.recentEmojis.get(i));
            }
            EmotionPrefs.saveEmotionString(BaseApplication.getInstance(), array.toString());
        }

    }

    /**
     * Example: "[微笑]" gives R.drawable.face_01. An unknown or null key gives -1, as does an item
     * whose resId is null, and 0 is returned only if the lookup throws.
     */
    public static int getEmojiResId(String emojiKey) {
        try {
            EmojiItem emojiItem = emojiMap.get(emojiKey);
            Integer resId = emojiItem != null ? emojiItem.resId : null;
            return resId == null ? -1 : resId;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The parameter k is logged under "v", while the "k" field always holds "click".
     * JSONObject.put with a null value removes the key, so a null tab, vid or ext is left out. A
     * JSONException is printed, and the event is still logged with the fields added before it.
     */
    public static void logEmojiClick(String k, String tab, String vid, String ext) {
        JSONObject value = new JSONObject();
        try {
            value.put("k", "click");
            value.put("v", k);
            value.put("tab", tab);
            value.put("vid", vid);
            value.put("ext", ext);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UbcLog.logDeprecated(BaseApplication.getInstance(), value, false, false);
    }


}
