/*
 * Shows a side menu as a list whose first row is the user profile and whose remaining rows are
 * menu options, both read from the shared SlideDataManager. reloadOptions rebuilds the list, while
 * onResume only rebinds the existing rows. Follow-change events of type 1 are handled on the main
 * thread: they update the manager and refresh the profile row's follow count in place. The view
 * subscribes to the event bus when it is built, so onDestroy must be called to unsubscribe.
 */
package com.baidu.drama.app.home.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.detail.config.DetailParam;
import com.baidu.drama.app.home.model.MenuOptionEntity;
import com.baidu.drama.app.home.model.SlideDataManager;
import com.baidu.drama.app.home.model.UserProfile;
import com.baidu.drama.app.home.ui.drawer.MenuOptionViewHolder;
import com.baidu.drama.app.home.ui.drawer.UserInfoViewHolder;
import com.baidu.drama.infrastructure.adapter.BaseRecyclerAdapter;
import com.baidu.drama.infrastructure.adapter.AdapterBuilder;
import com.baidu.mv.drama.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SlidePanelMenuFrameLayout extends FrameLayout {

    protected View menuView;
    private RecyclerView optionList;

    private BaseRecyclerAdapter<Object> optionAdapter;

    public SlidePanelMenuFrameLayout(Context context) {
        this(context, null);
    }

    public SlidePanelMenuFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SlidePanelMenuFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // inflate with this view as root attaches the layout here and returns this view, so
        // menuView is the frame itself.
        menuView = inflater.inflate(R.layout.fragment_slidelist_layout, this);
        optionList = menuView.findViewById(R.id.slides_options);
        optionList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Rows are matched by item class: UserProfile items use the profile cell and
        // MenuOptionEntity items use the option cell.
        optionAdapter = AdapterBuilder.create(getContext())
                .register(UserProfile.class, R.layout.view_user_optioncell, UserInfoViewHolder.class)
                .register(MenuOptionEntity.class, R.layout.view_slide_optioncell, MenuOptionViewHolder.class)
                .build();
        optionList.setAdapter(optionAdapter);

        // EventBus throws if an already registered subscriber registers again, so the check guards
        // against that case.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DetailParam param) {
        if (param.type == 1) {
            SlideDataManager.Companion.getInstance().onFollowChanged(param);
            // Position 0 is the profile row; if no holder is bound there, only the manager is
            // updated.
            RecyclerView.ViewHolder viewHolder = optionList.findViewHolderForAdapterPosition(0);
            if (viewHolder instanceof UserInfoViewHolder) {
                ((UserInfoViewHolder) viewHolder).refreshFollowCount();
            }
        }
    }

    public void onResume() {
        if (optionAdapter != null) {
            // Rebinds all rows with the current items without fetching new data.
            optionAdapter.notifyDataSetChanged();
        }
    }

    public void reloadOptions() {
        if (optionAdapter != null) {
            UserProfile profile = SlideDataManager.Companion.getInstance().getUserInfo();
            List<Object> options = new ArrayList<>();
            // The profile goes first so it lands at position 0, where onEvent looks for it.
            options.add(profile);
            options.addAll(SlideDataManager.Companion.getInstance().getMenuOptions());
            optionAdapter.setItems(options);
            optionAdapter.notifyDataSetChanged();
        }
    }

    public void onDestroy() {
        // Must be called to pair the registration done in init.
        EventBus.getDefault().unregister(this);
    }

}
