/*
 * Generic LinearLayout base for a view bound to one data item of type T. Construction runs init,
 * which inflates getLayoutResId into this layout and fills @InjectView fields. It then calls
 * onInitView, onViewReady and applySkin in that order. setDataSource later runs bindData,
 * onViewReady and applySkin again, so onViewReady fires at construction and again on every bind.
 */
package com.baidu.hao123.framework.widget.layoutview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.manager.PageManager;
import com.baidu.hao123.framework.manager.PageNameListener;

import java.lang.reflect.Field;

abstract public class MLinearLayout<T> extends com.baidu.hao123.framework.widget.base.MLinearLayout  implements PageNameListener{

    protected T dataSource;
    protected int position = 0;
    protected Context mContext;

    public MLinearLayout(Context context){
        super(context);
        init(context);
    }

    public MLinearLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public MLinearLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    /**
     * Runs inside this class's constructor, before subclass field initializers execute, so a
     * subclass field declared with an initializer, even = null, is reset after any value injected
     * or set here.
     */
    protected void init(Context context) {
        mContext = context;
        inflateLayout();
        injectViews();
        onInitView();
        onViewReady();
        applySkin();
    }

    /**
     * 加载layout
     */
    protected void inflateLayout() {
        int resId = getLayoutResId();
        // A result of 0, the default, skips inflation so subclasses can build their children in
        // code.
        if (resId != 0) {
            LayoutInflater.from(mContext).inflate(resId, this, true);
        }
    }



    /**
     * 设置皮肤
     */
    protected final void applySkin() {
        onSkinChanged(PageManager.getInstance().getCurrentSkin());
    }


    @Override
    public void onSkinReset(String currentSkin) {
    }

    @Override
    public final void onSkinChanged(String skinName){
        // Receives the skin name read from PageManager in applySkin and hands it to dataBinder.
        dataBinder.onSkinChanged(skinName);
    }

    /**
     * 设置Item位置
     * @param position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 绑定数据
     * @param dataSource
     */
    public void setDataSource(T dataSource) {
        this.dataSource = dataSource;
        bindData();
        onViewReady();
        applySkin();
    }

    public T getDataSource() {
        return dataSource;
    }


    /**
     * 关联layout
     */
    protected void injectViews(){

        try {
            // Only fields declared on the runtime class itself are scanned, not those of
            // intermediate superclasses; the first exception ends the loop, leaving later fields
            // unset.
            for(Field field : this.getClass().getDeclaredFields()){
                if (field.isAnnotationPresent(InjectView.class)) {
                    InjectView injectInfo = field.getAnnotation(InjectView.class);
                    int injectInfo_resId = injectInfo.value();
                    // A resId of 0 leaves the field untouched; an id absent from this hierarchy
                    // stores null.
                    if (injectInfo_resId != 0) {
                        field.setAccessible(true);
                        field.set(this, findViewById(injectInfo_resId));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * DATABIND方法
     */
    protected abstract void bindData();

    /**
     * 初始化View回掉入口
     */
    protected void onInitView() {

    }

    /**
     * 所有初始化结束回调入口，在这里设置监听，请注意会执行多次，请判断dataSource是否为空
     */
    protected void onViewReady() {
    }

    /**
     * 获取布局ID
     *
     * @return 布局ID
     */
    protected int getLayoutResId() {
        return 0;
    }

}
