/*
 * Gives a custom view simple data binding. bindAttribute takes a "{Binding name}" string from a
 * layout attribute and stores the name under that attribute id. getBindingValue later reads that
 * public field from the current data context by reflection. setDataContext stores the context and
 * passes it to the direct children of a ViewGroup owner, and onSkinChanged passes a skin name on
 * the same way. register and unregister attach the owner to the Context's ActivityHost, or to the
 * top fragment of a FragmentHost; the views shown call register while being built and unregister
 * when detached.
 */
package com.baidu.hao123.framework.widget.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.baidu.hao123.framework.activity.ActivityHost;
import com.baidu.hao123.framework.data.DataContextHolder;
import com.baidu.hao123.framework.fragment.FragmentHost;
import com.baidu.hao123.framework.fragment.FragmentListener;
import com.baidu.hao123.framework.manager.PageNameListener;

import java.lang.reflect.Field;
import java.util.HashMap;

public class DataBinder {

    private Context mContext;
    private FragmentListener fragment;
    /**
     * The fragment that register added the owner to, kept so that unregister removes it from that
     * same fragment even if another one is on top by then; it is separate from fragment, which
     * only setFragment changes.
     */
    private FragmentListener registeredFragment;
    private String key;
    private FragmentHolder owner;
    private Object dataContext;
    /**
     * Maps a styleable attribute id to the property name from its binding expression; an empty
     * name or "this" stands for the whole data context.
     */
    private HashMap<Integer, String> bindings;

    public DataBinder(Context context, FragmentHolder owner) {
        mContext = context;
        this.owner = owner;
        bindings = new HashMap<Integer, String>();
    }

    /**
     * Empty keys and repeats of the current key are ignored, so the owner gets onPageNameChanged
     * only when the key really changes.
     */
    public void setKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (key.equals(this.key)) {
            return;
        }
        this.key = key;
        if (owner != null && owner instanceof PageNameListener) {
            ((PageNameListener) owner).onPageNameChanged(key);
        }
    }

    /**
     * ActivityHost is tested first, so a Context that is both kinds of host registers with the
     * activity only. Returns the owner on success, and null when there is no host or no listening
     * top fragment.
     */
    public FragmentHolder register() {
        if (mContext != null) {
            if (mContext instanceof ActivityHost) {
                ((ActivityHost) mContext).addListener(owner);
                return owner;
            } else if (mContext instanceof FragmentHost) {
                Fragment fragment = ((FragmentHost) mContext).getTopFragment();
                if (fragment != null && fragment instanceof FragmentListener) {
                    ((FragmentListener) fragment).addWidget(owner);
                    registeredFragment = (FragmentListener) fragment;
                    return owner;
                }
            }
        }
        return null;
    }

    /**
     * Unlike register, both host checks run here, so a Context that is both kinds of host is
     * detached from both.
     */
    public void unregister() {
        if (mContext != null) {
            if (mContext instanceof ActivityHost) {
                ((ActivityHost) mContext).removeListener(owner);
            }
            if (mContext instanceof FragmentHost) {
                // The owner leaves the fragment it joined; the top fragment is used only when
                // none was recorded.
                FragmentListener target = registeredFragment;
                // Cleared first, so a second unregister falls back to the top fragment.
                registeredFragment = null;
                if (target == null) {
                    Fragment fragment = ((FragmentHost) mContext).getTopFragment();
                    if (fragment != null && fragment instanceof FragmentListener) {
                        target = (FragmentListener) fragment;
                    }
                }
                if (target != null) {
                    target.removeWidget(owner);
                }
            }
        }
    }

    /**
     * Only direct children are reached; a child such as MViewGroup passes the context further down
     * through its own binder.
     */
    public void setDataContext(Object dataContext) {
        this.dataContext = dataContext;
        if (this.owner instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) this.owner;
            for (int i = 0; i < group.getChildCount(); i++) {
                View view = group.getChildAt(i);
                if (view instanceof DataContextHolder) {
                    ((DataContextHolder) view).setDataContext(dataContext);
                }
            }
        }
    }

    /**
     * Hands the skin on to the direct children that follow skins. Nested groups pass it on through
     * their own onSkinChanged.
     */
    public void onSkinChanged(String skinName) {
        if (this.owner instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) this.owner;
            for (int i = 0; i < group.getChildCount(); i++) {
                View view = group.getChildAt(i);
                if (view instanceof PageNameListener) {
                    ((PageNameListener) view).onSkinChanged(skinName);
                }
            }
        }
    }

    public FragmentListener getFragment() {
        return fragment;
    }

    public void setFragment(FragmentListener fragment) {
        this.fragment = fragment;
    }

    public Object getDataContext() {
        return dataContext;
    }

    /** Stores the property name of a "{Binding name}" expression for the given attribute. */
    public boolean bindAttribute(int attr, String binding) {
        if (!TextUtils.isEmpty(binding)) {
            String expression = binding.trim();
            // Example: "  {Binding title} " trims to "{Binding title}" and stores "title";
            // "{Binding }" stores an empty name, meaning the whole context; "{Binding}" lacks the
            // space and returns false. Spaces inside the braces stay part of the name.
            if (expression.startsWith("{Binding ") && expression.endsWith("}")) {
                expression = expression.substring(
                        "{Binding ".length(), expression.length() - "}".length());
                if (bindings.containsKey(attr))
                    bindings.remove(attr);
                bindings.put(attr, expression);
                return true;
            }
        }
        return false;
    }

    /**
     * False while the Context is null, so a view built without one applies none of its bindings.
     */
    public boolean hasBinding(int attr) {
        return bindings.containsKey(attr) && mContext != null;
    }

    /**
     * Returns null when the attribute is unbound, the data context is null or the lookup fails;
     * failures are printed, not thrown.
     */
    public Object getBindingValue(int attr) {
        Object value = null;
        if (bindings.containsKey(attr)) {
            try {
                String property = bindings.get(attr);
                if (dataContext != null) {
                    if (TextUtils.isEmpty(property) || "this".equals(property.toLowerCase().trim()))
                        value = dataContext;
                    else {
                        // getField finds only public fields, including inherited ones, so a
                        // private field gives an exception and a null value.
                        Field field = dataContext.getClass().getField(property);
                        value = field.get(dataContext);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }
}
