/*
 * Applies styled-attribute text options to one TextView: a font loaded from assets, an upper- or
 * lower-case transform, HTML parsing and simulated letter spacing. The constructor reads the
 * attributes and sets the typeface. It then rewrites the view's current text through
 * transformText. Later text can be passed through transformWith so the same rules apply. Typefaces
 * are shared by all instances through a static LRU cache keyed by font file name.
 */
package com.baidu.hao123.framework.widget.fontinator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.util.LruCache;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.baidu.mv.drama.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TypefaceLoader {

    private static String fallbackFontName = null;
    /**
     * Holds at most 12 typefaces and evicts the least recently used, so views with the same font
     * name reuse one Typeface object.
     */
    private static LruCache<String, Typeface> typefaceCache = new LruCache<String, Typeface>(12);

    /**
     * Weak so the loader does not keep the view alive; the methods dereference it directly, so
     * they assume the view still exists.
     */
    private final WeakReference<TextView> viewRef;
    /**
     * -9999f is the "not set" sentinel; transformText adds spacing only when the value differs
     * from it.
     */
    private float letterSpacing = -9999f;
    private TRANSFORM textTransform = null;
    private boolean html = false;

    public static TypefaceLoader create(TextView view, Context context, AttributeSet set) {
        return new TypefaceLoader(view, context, set);
    }

    public TypefaceLoader(TextView view, Context context, AttributeSet set) {
        viewRef = new WeakReference<TextView>(view);
        // viewRef is assigned first because init reads the view through it.
        init(context, set);
    }

    /**
     * Reads fonts/<fontName> from the app assets and caches the result; any exception, including a
     * missing asset, yields null with nothing cached, and applyTypeface then keeps the view's
     * current typeface.
     */
    private static Typeface loadTypeface(Context context, String fontName) {
        try {
            Typeface typeface = typefaceCache.get(fontName);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", fontName));
                typefaceCache.put(fontName, typeface);
            }
            return typeface;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Values match the integers of the textTransform attribute; findByValue returns null for an
     * integer with no constant.
     */
    public enum TRANSFORM {
        NONE(0), UPPERCASE(1), LOWERCASE(2);
        private final int value;

        TRANSFORM(int value) {
            this.value = value;
        }

        private static Map<Integer, TRANSFORM> map = new HashMap<Integer, TRANSFORM>();

        static {
            for (TRANSFORM transform : TRANSFORM.values()) {
                map.put(transform.value, transform);
            }
        }

        static TRANSFORM findByValue(int value) {
            return map.get(value);
        }
    }

    /**
     * A null loader gets the source and buffer type back unchanged.
     */
    public static Pair<CharSequence, TextView.BufferType> transformWith(TypefaceLoader loader,
            CharSequence source ,TextView.BufferType type) {
        if(loader == null){
            return new Pair<CharSequence, TextView.BufferType>(source,type);
        }else{
            return loader.transformText(source,type);
        }
    }

    public void setFont(String customFontName) {
        applyTypeface(customFontName);
    }

    private void init(Context context, AttributeSet attributeSet) {
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet,
                R.styleable.Typefaceable, 0, 0);
        try {
            this.html = attributes.getBoolean(R.styleable.Typefaceable_html, false);
            // The -9999f default keeps spacing off when the attribute is absent.
            this.letterSpacing = attributes.getFloat(R.styleable.Typefaceable_letterSpace, -9999f);
            int textTransformInt =
                    attributes.getInt(R.styleable.Typefaceable_textTransform,
                            TRANSFORM.NONE.value);
            this.textTransform = TRANSFORM.findByValue(textTransformInt);
            String customFontName = attributes.getString(R.styleable.Typefaceable_fontName);
            applyTypeface(customFontName);
        } finally {
            // finally recycles the TypedArray even if reading an attribute throws.
            attributes.recycle();
        }

        TextView textView = viewRef.get();

        // Re-runs the text already set from XML through the transforms; NORMAL is kept only when
        // no branch changes the buffer type.
        Pair<CharSequence, TextView.BufferType> transformedText =
                transformText(textView.getText(), TextView.BufferType.NORMAL);
        textView.setText(transformedText.first, transformedText.second);
    }

    /**
     * The explicit name wins, else the static fallback name; the subpixel flag is added only when
     * a typeface actually loaded.
     */
    private void applyTypeface(final String customFontName) {
        TextView textView = viewRef.get();

        Typeface typeface = null;
        if (!TextUtils.isEmpty(customFontName)) {
            typeface = loadTypeface(textView.getContext(), customFontName);
        } else if (!TextUtils.isEmpty(fallbackFontName)) {
            typeface = loadTypeface(textView.getContext(), fallbackFontName);
        }

        if (typeface != null) {
            textView.setTypeface(typeface);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }

    public Pair<CharSequence, TextView.BufferType> transformText(CharSequence source, TextView.BufferType type) {
        TextView textView = viewRef.get();
        switch (textTransform) {
            case LOWERCASE:
                // toString drops spans, so changing case turns styled text into a plain String.
                source = source.toString().toLowerCase();
                break;
            case UPPERCASE:
                source = source.toString().toUpperCase();
                break;
            case NONE:
            default:
                break;
        }
        // The spacing branch acts only on two or more characters; shorter text falls through to
        // the final return with its original type and without HTML parsing.
        if (letterSpacing != -9999f && source != null) {
            if (source.length() > 1) {
                SpannableStringBuilder spannableStringBuilder;
                // An incoming SpannableStringBuilder is edited in place and is not HTML-parsed;
                // other text is wrapped, after HTML parsing when html is set.
                if (source instanceof SpannableStringBuilder) {
                    spannableStringBuilder = (SpannableStringBuilder) source;
                } else {
                    spannableStringBuilder = new SpannableStringBuilder(
                            html ? Html.fromHtml(source.toString()) : source);
                }
                // Walks from the end so each insert leaves lower indices in place: for "abc", i=2
                // gives "ab c" with a span on 2..3, then i=1 gives "a b c" with spans on 1..2 and
                // 3..4; each span scales one non-breaking space by letterSpacing.
                for (int i = spannableStringBuilder.length() - 1; i >= 1; i--) {
                    spannableStringBuilder.insert(i, "\u00A0");
                    spannableStringBuilder.setSpan(new ScaleXSpan(letterSpacing), i, i + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    textView.setAllCaps(false);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                // SPANNABLE so the view keeps the ScaleXSpan markup.
                return new Pair<CharSequence, TextView.BufferType>(spannableStringBuilder, TextView.BufferType.SPANNABLE);
            }
        } else if (source != null) {
            // HTML without spacing is parsed here; text changed only in case is still returned as
            // SPANNABLE.
            if (html) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                return new Pair<CharSequence, TextView.BufferType>(Html.fromHtml(source.toString()),
                        TextView.BufferType.SPANNABLE);
            } else if (textTransform != null && textTransform != TRANSFORM.NONE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    textView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                return new Pair<CharSequence, TextView.BufferType>(source, TextView.BufferType.SPANNABLE);
            }
        }
        return new Pair<CharSequence, TextView.BufferType>(source, type);
    }


}
