/*
 * Generic RelativeLayout base for a view that shows one data item of type T. Each constructor
 * calls init, whose order is fixed: inflate from getLayoutResId into this view, assign @InjectView
 * fields by id, then onInitView, onViewReady and applySkin. Because of this order, injected views
 * exist before the hooks run. Each setDataSource stores the item and repeats bindData, onViewReady
 * and applySkin, taking the current skin from the PageManager singleton.
 */
package com.baidu.hao123.framework.widget.layoutview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.baidu.hao123.framework.annotation.InjectView;
import com.baidu.hao123.framework.manager.PageManager;
import com.baidu.hao123.framework.manager.PageNameListener;

import java.lang.reflect.Field;

/**
 * 每个widget实现的基类，通过dataBinder实现数据与view的绑定
 */
abstract public class MRelativeLayout<T> extends com.baidu.hao123.framework.widget.base.MRelativeLayout  implements PageNameListener {

    protected T dataSource;
    protected int position = 0;
    protected Context mContext;

    public MRelativeLayout(Context context){
        super(context);
        init(context);
    }

    public MRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    public MRelativeLayout(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init(context);
    }

    /**
     * Called from the constructor, so overridden hooks run before subclass fields are initialized;
     * a subclass field with an initializer is reset afterwards.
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
        if (resId != 0) {
            // attachToRoot true puts the inflated children directly under this layout.
            LayoutInflater.from(mContext).inflate(resId, this, true);
        }
    }



    /**
     * 设置皮肤
     */
    protected final void applySkin() {
        // Reads the current skin on each call, so every bind reapplies whichever skin is active at
        // that moment.
        onSkinChanged(PageManager.getInstance().getCurrentSkin());
    }


    @Override
    public final void onSkinChanged(String skinName){
        // Final, so subclasses cannot change this forwarding to dataBinder.
        dataBinder.onSkinChanged(skinName);
    }

    @Override
    public void onSkinReset(String skinName)
    {
    }

    /**
     * 设置Item位置
     * @param position 位置
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 绑定数据
     * @param dataSource 数据
     */
    public void setDataSource(T dataSource) {
        // The item is stored before bindData so bindData can read dataSource; a null item is
        // passed on to bindData and onViewReady as is.
        this.dataSource = dataSource;
        bindData();
        onViewReady();
        applySkin();
    }

    /**
     * 数据获取
     * @return 数据
     */
    public T getDataSource() {
        return dataSource;
    }


    /**
     * 关联layout
     */
    protected void injectViews(){

        try {
            // getDeclaredFields covers private fields of the concrete class only, and
            // setAccessible lets them be written; the first IllegalAccessException or
            // IllegalArgumentException ends the scan.
            for(Field field : this.getClass().getDeclaredFields()){
                if (field.isAnnotationPresent(InjectView.class)) {
                    InjectView injectInfo = field.getAnnotation(InjectView.class);
                    int injectInfo_resId = injectInfo.value();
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
