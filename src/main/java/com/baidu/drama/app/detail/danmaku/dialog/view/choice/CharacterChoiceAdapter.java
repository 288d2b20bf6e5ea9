/*
 * A RecyclerView adapter for a single-choice list of roles shown as avatar plus name rows. The row
 * whose index equals selectedPosition gets the highlight background, and every other row loses it.
 * A show event is logged the first time each RoleInfo is bound, and a click event is logged on
 * every tap. A tap either selects its row, reporting name, avatar, id and index to the
 * OnCharacterChoiceListener and refreshing the whole list, or clears the selection and reports -1.
 */
package com.baidu.drama.app.detail.danmaku.dialog.view.choice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.drama.app.applog.PageInfoProvider;
import com.baidu.drama.app.detail.danmaku.stats.DanmakuLogger;
import com.baidu.drama.app.dramadetail.model.RoleInfo;
import com.baidu.drama.infrastructure.image.DraweeImageLoader;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.mv.drama.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CharacterChoiceAdapter extends RecyclerView.Adapter {

    private PageInfoProvider appLog;
    private String dramaId;
    private String episodeId;
    private String sourceFrom;

    /**
     * Receives selection changes; this adapter always passes -1 to onSelectionCleared.
     */
    public static interface OnCharacterChoiceListener{
        void onCharacterSelected(String characterName, String characterImg, String characterId, int position);
        void onSelectionCleared(int position);
    }

    private List<RoleInfo> characters;
    private OnCharacterChoiceListener choiceListener;
    /**
     * Index of the highlighted row, or -1 for none; the constructor replaces this default with the
     * caller's value so an earlier choice is restored.
     */
    private int selectedPosition = -1;

    public CharacterChoiceAdapter(List<RoleInfo> characters, OnCharacterChoiceListener listener, int selectedPosition, PageInfoProvider appLog, String dramaId, String episodeId, String sourceFrom) {
        this.characters = characters;
        this.choiceListener = listener;
        this.selectedPosition = selectedPosition;
        this.appLog = appLog;
        this.dramaId = dramaId;
        this.episodeId = episodeId;
        this.sourceFrom = sourceFrom;
    }

    @Override
    public CharacterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_character_choice_item, viewGroup, false);

        return new CharacterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((CharacterViewHolder) viewHolder, i);
    }


    @Override
    public int getItemCount() {
        // Both a null and an empty list count as zero rows.
        if (characters != null && characters.size() > 0) {
            return characters.size();
        }
        return 0;
    }

    /**
     * Copies avatar, name and id into the holder so the click listener can read them from the
     * holder; the listener also captures this binding's position.
     */
    public void bindViewHolder(final CharacterViewHolder holder, final int position) {
        if (characters != null && characters.size() > 0) {
            RoleInfo roleInfo =  characters.get(position);
            holder.avatarUrl = roleInfo.getAvatar();
            holder.mName = roleInfo.getName();
            holder.characterId = roleInfo.getId();
            holder.nameView.setText(holder.mName);
            // Recycled holders may carry a background from an earlier binding, so both the name
            // and icon backgrounds are reset here.
            holder.nameView.setBackgroundResource(0);
            DraweeImageLoader.with(holder.context)
                    .resize(holder.iconSize, holder.iconSize)
                    .load(roleInfo.getAvatar())
                    .into(holder.iconView);
            holder.iconView.setBackgroundResource(0);
            // The RoleInfo selected flag serves as a show-already-logged marker: the first bind
            // logs the exposure and sets it, so scrolling back to the row does not log again.
            if(!roleInfo.getSelected()){
                DanmakuLogger.logShow(appLog, "barrage_role", dramaId, episodeId, sourceFrom, roleInfo.getId());
                roleInfo.setSelected(true);
            }

            // The second argument of setItemSelected means remove, so false highlights the
            // matching row and true clears every other row.
            if(position == selectedPosition){
                setItemSelected(holder, false);
            }else{
                setItemSelected(holder, true);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DanmakuLogger.logClick(appLog, "barrage_role", dramaId, episodeId, sourceFrom, holder.characterId);

                    // holder.selected mirrors the highlight set by setItemSelected, so a tap on a
                    // plain row selects it and a tap on the highlighted row clears it.
                    if(!holder.selected){
                        setItemSelected(holder, false);
                        /*
                           选中UI状态，做一个标记
                         */
                        selectedPosition = position;
                        choiceListener.onCharacterSelected(holder.mName, holder.avatarUrl, holder.characterId, selectedPosition);
                        // A full refresh rebinds every row against the new index, so only one
                        // highlight remains; e.g. with 2 selected, tapping 4 sets selectedPosition
                        // to 4, and on rebind row 2 gets remove=true while row 4 is highlighted.
                        notifyDataSetChanged();
                    }else{
                        setItemSelected(holder, true);
                        // Clearing resets the index to -1 and passes that value to the listener.
                        selectedPosition = -1;
                        choiceListener.onSelectionCleared(selectedPosition);
                    }
                }
            });
        }
    }

    /**
     * remove=true clears the layout background and marks the holder unselected; false applies the
     * character_choice drawable and marks it selected.
     */
    private void setItemSelected(CharacterViewHolder holder, boolean remove){
        if(remove){
            holder.layout.setBackgroundResource(0);
            holder.selected = false;
        }else{
            holder.layout.setBackgroundResource(R.drawable.character_choice);
            holder.selected = true;
        }
    }

    /**
     * Keeps the row's views plus the bound role's fields and selection flag, which the click
     * listener reads.
     */
    public static class CharacterViewHolder extends RecyclerView.ViewHolder {
        private Context context;
        private int iconSize;
        private LinearLayout layout;
        private SimpleDraweeView iconView;
        private TextView nameView;
        private String avatarUrl;
        private String mName;
        private boolean selected = false;
        private String characterId;

        public CharacterViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            layout = (LinearLayout) itemView.findViewById(R.id.character_layout);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.character_icon);
            nameView = (TextView) itemView.findViewById(R.id.character_name);
            // Avatar size is 55dp converted to pixels once per holder and used as the resize
            // target when loading.
            iconSize = DisplayUtils.dip2px(context, 55.0F);
        }
    }
}
