/*
 * Shows one goods item (title, price and sales count) and reports UBC log events with value
 * comment_goods. A display event is sent each time non-null goods are bound, and a click event is
 * sent when a tap opens the goods link through CommentManager. The event payload carries the vid,
 * tab, tag, pretab, pretag and pos values held on the view. Of these, only vid has a setter here,
 * so setVid must run before setGoodInfo for the display event to include it.
 */
package com.pridatec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.pridatec.CommentManager;
import com.baidu.mv.drama.R;
import com.pridatec.model.GoodsInfo;

import common.log.UbcLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品信息视图，展示时和点击时上报日志
 */
@Instrumented
public class DetailShoppingCartView extends FrameLayout implements View.OnClickListener{
    private TextView mTitle;
    private TextView priceText;
    private TextView salesText;
    private GoodsInfo goodsInfo = null;
    private String vid;
    private String tab;
    private String mTag;  //页面tag
    private String preTab;  //前一个页面tab
    private String preTag;
    private int mPos;  //pos参数

    public DetailShoppingCartView(Context context){
        super(context);
        initialize(context);
    }

    public DetailShoppingCartView(Context context, AttributeSet attrs){
        super(context, attrs);
        initialize(context);
    }

    public DetailShoppingCartView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context){
        LayoutInflater.from(context).inflate(R.layout.land_comment_shopping_cart, this);
        mTitle = (TextView) findViewById(R.id.tv_goods_title);
        priceText = (TextView) findViewById(R.id.tv_goods_price);
        salesText = (TextView) findViewById(R.id.tv_goods_sales_volume);
        setOnClickListener(this);
    }

    /**
     * Null input is ignored, leaving earlier goods and text in place and logging nothing.
     */
    public void setGoodInfo(GoodsInfo goodsInfo){
        if(goodsInfo == null){
            return;
        }
        this.goodsInfo = goodsInfo;
        mTitle.setText(this.goodsInfo.title);
        // The price is shown with two decimals, so 12.5 becomes "¥ 12.50" (the separator follows
        // the default locale). %.2f requires a floating-point price and %d an integer volume, or
        // String.format throws.
        priceText.setText(String.format("¥ %.2f",this.goodsInfo.price));
        salesText.setText(String.format("销量%d件",this.goodsInfo.volume));
        // A display event is sent on every successful bind, so binding the same goods again logs
        // again.
        trackEvent(getContext(), "display", vid, tab, mTag, preTab, preTag, mPos);
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    @Override
    public void onClick(View view){
        XrayTraceInstrument.enterViewOnClick(this, view);
        // Taps before any goods are bound do nothing beyond the trace calls.
        if (goodsInfo != null) {
            CommentManager.getInstance().openLink(goodsInfo.link,getContext());
            trackEvent(getContext(), "click", vid, tab, mTag, preTab, preTag, mPos);
        }
        XrayTraceInstrument.exitViewOnClick();
    }

    /**
     * Static and stateless: every payload value comes from the arguments, and k carries the action
     * name, such as display or click.
     */
    public static void trackEvent(Context context, String k, String vid, String tab, String tag, String preTab, String preTag, int pos) {
        try {
            JSONObject ubcData = new JSONObject();
            ubcData.put("k", k);
            ubcData.put("v", "comment_goods");
            ubcData.put("tab", tab);
            ubcData.put("tag", tag);
            ubcData.put("pretab", preTab);
            ubcData.put("pretag", preTag);
            ubcData.put("vid", vid);
            // JSONObject.put with a null value removes the key, so unset vid, tab or tag values
            // are left out of the payload instead of being sent as null.
            ubcData.put("pos_int",pos);
            UbcLog.logDeprecated(context, ubcData, false, true);
        } catch (JSONException e) {

        }
    }
}
