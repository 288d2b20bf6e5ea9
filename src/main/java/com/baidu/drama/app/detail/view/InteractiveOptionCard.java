/*
 * Shows an interactive-story choice card: a question title and up to two option views per row in a
 * FlowLayout. bindOptions hides the card for an empty group. Otherwise it clears the previous
 * options and adds one inflated view per choice, with an icon and spacing chosen by its position.
 * Tapping an option dims it and reports the chosen DetailNode to an OptionClickListener, which is
 * also told about each option as it is added. The card consumes every touch it receives.
 */
package com.baidu.drama.app.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.drama.app.detail.entity.DetailNode;
import com.baidu.drama.app.detail.entity.StoryNode;
import com.baidu.drama.infrastructure.utils.DisplayUtils;
import com.baidu.drama.app.search.view.utils.FlowLayout;
import com.baidu.mv.drama.R;

/**
 * 互动页面卡片ui
 */
public class InteractiveOptionCard extends FrameLayout {

    private TextView titleView;
    private FlowLayout optionsContainer;
    private OptionClickListener optionListener;
    private Context context;

    public InteractiveOptionCard(Context context) {
        this(context, null);
    }

    public InteractiveOptionCard(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public InteractiveOptionCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.view_interactive_option_card, this);
        titleView = findViewById(R.id.interactive_title);
        optionsContainer = findViewById(R.id.options_container);
        // Two columns per row; the margins set in addOption assume this layout.
        optionsContainer.setMaxColumn(2);
    }

    private void addOption(final DetailNode option, int index) {
        // Each option gets its own params object, so margins set on one option never affect
        // another.
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Horizontal gap left between the two options of a row
        int gapWidth = DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dip2px(getContext(), 50) - DisplayUtils.dip2px(getContext(), 304);
        // Only left-column options (even index) get the gap as a right margin. For example, on a
        // 1080 px screen at density 3 the gap is 1080 - 150 - 912 = 18 px.
        if (index % 2 == 0) {
            params.rightMargin = gapWidth;
        }
        params.bottomMargin = DisplayUtils.dip2px(getContext(), 12);
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_item_interactive_option, null);
        TextView title = itemView.findViewById(R.id.option_text);
        ImageView imageIcon = itemView.findViewById(R.id.option_image);
        title.setText(option.getContent());
        // The fourth option and any later ones share the last icon.
        switch (index) {
            case 0:
                imageIcon.setImageResource(R.drawable.icon_interactive_option_a);
                break;
            case 1:
                imageIcon.setImageResource(R.drawable.icon_interactive_option_b);
                break;
            case 2:
                imageIcon.setImageResource(R.drawable.icon_interactive_option_c);
                break;
            default:
                imageIcon.setImageResource(R.drawable.icon_interactive_option_d);
        }
        itemView.setLayoutParams(params);
        itemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped option is dimmed to 30% opacity but stays clickable, so tapping it
                // again fires the callbacks again.
                view.setAlpha(0.3f);
                if (optionListener != null) {
                    // onOptionClick receives the choice first and onOptionPicked follows; both run
                    // only when a listener is set.
                    optionListener.onOptionClick(option);
                    optionListener.onOptionPicked();
                }
            }
        });
        optionsContainer.addView(itemView);
        // onOptionAdded fires once per option as it is added, so a listener set after bindOptions
        // misses these calls.
        if (optionListener != null) {
            optionListener.onOptionAdded();
        }
    }

    public void setIOnClickOptionListener(OptionClickListener listener) {
        optionListener = listener;
    }

    public void bindOptions(StoryNode optionGroup) {
        // A null group changes nothing and leaves the previous options visible.
        if (optionGroup == null) {
            return;
        }
        if (optionGroup.getChoices() == null || optionGroup.getChoices().size() == 0) {
            // An empty group hides the card. A later group with choices shows it again.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Old options are removed before the new ones are added, so options from earlier groups
        // never pile up.
        optionsContainer.removeAllViews();
        titleView.setText(optionGroup.getQuestion());
        int i = 0;
        for (DetailNode option : optionGroup.getChoices()) {
            // The running index decides the column, margin and icon of each choice.
            addOption(option, i++);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch that reaches the card, so taps on its blank space do
        // not pass to the views beneath it.
        return true;
    }

    public interface OptionClickListener {
        void onOptionClick(DetailNode option);

        void onOptionPicked();

        void onOptionAdded();
    }
}
