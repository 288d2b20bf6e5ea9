/*
 * Fragment that builds an EmotionBagLayout in code, 260 dp tall. Each time its view is created, it
 * fills the layout with the keys of EmojiManager's emoji map plus the recent emoji list.
 */
package com.pridatec.emoji;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@Instrumented
public class EmotionBagFragment extends CommentBaseFragment {

    private EmotionBagLayout emotionBagLayout;
    private List<String> emojiKeys = new ArrayList<>();
    private List<String> emojiGroups = new ArrayList<>();

    public EmotionBagFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        XrayTraceInstrument.enterFragmentLifecycleMethod(this, "onCreateView");
        emotionBagLayout = new EmotionBagLayout(getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(getContext(), 260));
        emotionBagLayout.setLayoutParams(layoutParams);
        initData();
        emotionBagLayout.setEmotions(emojiKeys, emojiGroups);
        XrayTraceInstrument.exitFragmentLifecycleMethod(this, "onCreateView");
        return emotionBagLayout;
    }


    private void initData() {
        Set<String> keys = EmojiManager.emojiMap.keySet();
        // Keys are added only while the list is empty, so recreating the view does not duplicate
        // them; the recent list is replaced on every call.
        if (emojiKeys.size() <= 0) {
            for (String key : keys) {
                emojiKeys.add(key);
            }
        }
        emojiGroups = EmojiManager.getRecentEmojis();
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 260 dp at density 3.0 gives 780.5, which the
        // cast turns into 780.
        return (int) (dipValue * scale + 0.5f);
    }

}
