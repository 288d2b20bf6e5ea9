/*
 * Shows a four-column grid of characters from a CharacterList, with the list's description text
 * above it, and forwards taps to a CharacterChoiceListener. The layout is inflated once during
 * construction. Each show call builds a fresh adapter and spacing decoration and sets the ready
 * flag, which destory clears. Adapter events reach the outer listener through
 * characterItemListener, which reports a cleared selection as onCharacterRemoved.
 */
package com.baidu.drama.app.detail.danmaku.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.danmaku.dialog.view.choice.CharacterChoiceAdapter;
import com.baidu.drama.app.dramadetail.model.CharacterList;
import com.baidu.drama.app.dramadetail.model.RoleInfo;
import com.baidu.drama.app.dramaupdate.GridSpacingItemDecoration;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;

import java.util.List;

public class CharacterChoiceView extends LinearLayout {

    public interface CharacterChoiceListener {
        void onCharacterSelected(String name, String roleId, String iconUrl, int position);

        void onCharacterRemoved(int position);
    }

    private Context context;
    private View rootView;

    private boolean ready = false;
    private RecyclerView recyclerView;
    private CharacterChoiceListener listener;
    private CharacterChoiceAdapter characterAdapter;
    private TextView noticeView;
    /**
     * Index handed to each new adapter as the starting selection; it is -1 unless the
     * three-argument constructor sets it, and nothing in this class updates it after a tap.
     */
    private int selectedIndex = -1;
    private int itemSpacing;

    public CharacterChoiceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CharacterChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void show(CharacterList characterList, final PageInfoProvider pageInfoProvider, final String vid,
                     final String dramaId, final String episodeId) {
        if(characterList == null){
            return;
        }
        // Old children are cleared only when the RecyclerView clips its children; with a null list
        // the method has already returned and left the grid as it was.
        if(recyclerView.getClipChildren()){
            recyclerView.removeAllViews();
        }

        // Fallback spacing of 8dp, kept only when no WindowManager is returned.
        itemSpacing = DisplayUtils.dip2px(context, 8.0F);
        noticeView.setText(characterList.getDescription());
        List<RoleInfo> items = characterList.getCharacters();

        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(wm != null) {
            // spread the width left over by the four columns across the three gaps
            int leftSpace = wm.getDefaultDisplay().getWidth() - DisplayUtils.dip2px(context, 334.0F);
            // For example, if the display is 1080 px wide and dip2px maps 334dp to 1002 px, the 78
            // px left over gives 26 px per gap; integer division drops any remainder.
            int spacing = leftSpace/3;
            itemSpacing = spacing;
        }

        // Each call to show replaces the decoration with one built with includeEdge false, so only the gaps
        // between items are spaced.
        for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            // Walking from the last index down keeps the indices still to visit valid as entries
            // are removed; decorations of other types stay attached.
            if (recyclerView.getItemDecorationAt(i) instanceof GridSpacingItemDecoration) {
                recyclerView.removeItemDecorationAt(i);
            }
        }
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, itemSpacing, false));

        // A new adapter is built on every call, so a selection made in the previous adapter is not
        // carried over except through selectedIndex.
        characterAdapter = new CharacterChoiceAdapter(items, characterItemListener, selectedIndex, pageInfoProvider, vid, dramaId, episodeId);
        recyclerView.setAdapter(characterAdapter);
        // Set only after the adapter is attached, so isReady reports whether show has completed
        // since the last destory call.
        ready = true;
    }

    public CharacterChoiceView(Context context, int selectedIndex, CharacterChoiceListener listener) {
        this(context, null, 0);
        this.listener = listener;
        this.selectedIndex = selectedIndex;
    }


    private void initView() {
        rootView = inflate(getContext(), R.layout.view_character_choice, this);
        recyclerView = (RecyclerView) findViewById(R.id.character_choice_recyclerView);
        noticeView = (TextView) findViewById(R.id.character_choice_notice);
    }

    public boolean isReady() {
        return ready;
    }

    public void destory() {
        if(recyclerView.getClipChildren()) {
            recyclerView.removeAllViews();
        }
        ready = false;
    }

    public CharacterChoiceAdapter.OnCharacterChoiceListener characterItemListener = new CharacterChoiceAdapter.OnCharacterChoiceListener() {
        @Override
        public void onCharacterSelected(String name, String roleId, String iconUrl, int position) {
            listener.onCharacterSelected(name, roleId, iconUrl, position);
        }

        @Override
        public void onSelectionCleared(int position) {
            listener.onCharacterRemoved(position);
        }
    };
}
