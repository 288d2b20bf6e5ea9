package com.baidu.hao123.framework.widget;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mv.drama.R;
import com.baidu.hao123.framework.BaseApplication;

/**
 * This is a utility class for toast display.
 */
public class ToastUtil {
	/**
	 * A single shared toast: each show cancels the previous one, so only the latest message is
	 * visible.
	 */
	private static Toast toast;
	// Toast布局文件ID，可通过setLayoutIds修改
	private static int mLayoutId = R.layout.view_toast;
	private static int toastTextId = R.id.toast_text;

	private static boolean customToastEnabled = false;

	/**
	 * Show toast message.
	 * 
	 * @param resId
	 *            the resource id of the string resource to use. Can be
	 *            formatted text.
	 */
	public static void showResource(int resId) {
		showResourceWithDuration(resId, Toast.LENGTH_SHORT);
	}

	/**
	 * Show toast messagein certain duration .
	 * 
	 * @param resId
	 *            the resource id of the string resource to use. Can be
	 *            formatted text.
	 * @param duration
	 *            how long to display the message. Either
	 *            {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
	 */
	public static void showResourceWithDuration(int resId, int duration) {
		// getString throws if resId is not a string resource.
		showTextWithDuration(BaseApplication.getInstance().getResources()
				.getString(resId), duration);
	}

	/**
	 * Show toast message .
	 * 
	 * @param text
	 *            the text to show. Can be formatted text.
	 */
	public static void showText(String text) {
		showTextWithDuration(text, Toast.LENGTH_SHORT);
	}

	/**
	 * Show toast message in special duration.
	 * 
	 * @param text
	 *            the text to show. Can be formatted text.
	 * @param duration
	 *            how long to display the message. Either
	 *            {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
	 */
	public static void showTextWithDuration(String text, int duration) {
		// In the haokan package this shows an uncentered, theme-colored toast. Elsewhere it goes
		// through showToastGravity with gravity -1, which keeps the toast's default position.
		if (isHaokanApp()) {
			ToastUtil.showToast(text, duration, null, false);
		} else {
			ToastUtil.showHighlighted(text, duration, null);
		}
	}

	// 支持对 duration 和对齐方式等的控制
	/**
	 * Show toast message in specific duration and gravity.
	 * 
	 * @param resId
	 *            the resource id of the string resource to use. Can be
	 *            formatted text.
	 * @param duration
	 *            how long to display the message. Either
	 *            {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
	 */
	public static void showResourceStyled(int resId, int duration, int gravity) {
		// The gravity is passed as given; only -1 or below leaves the default position.
		showToastGravity(BaseApplication.getInstance().getResources()
				.getString(resId), duration, null, gravity);
	}

	/**
	 * Show toast message in center gravity.
	 * 
	 * @param resId
	 *            the resource id of the string resource to use. Can be
	 *            formatted text.
	 */
	public static void showCenteredResource(int resId) {
		showToast(BaseApplication.getInstance().getResources().getString(resId),
				Toast.LENGTH_SHORT, null, true);
	}

	/**
	 * Show toast message in center gravity.
	 * 
	 * @param text
	 *            the text to show. Can be formatted text.
	 */
	public static void showCenteredText(String text) {
		showToast(text, Toast.LENGTH_SHORT, null, true);
	}

	/**
	 * Show toast message in special duration and highlight the key words.
	 * 
	 * @param text
	 *            the text to show. Can be formatted text.
	 * @param duration
	 *            how long to display the message. Either
	 *            {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
	 * @param key
	 *            hightlight the key words of the text.
	 */
	public static void showHighlighted(String text, int duration, String key) {
		// The key highlights only the first place it occurs in the text.
		if (isHaokanApp()) {
			ToastUtil.showToast(text, duration, key, false);
		} else {
			ToastUtil.showToastGravity(text, duration, key, -1);
		}
	}

	/**
	 * Show toast message in special duration ,set the gravity of toast message,
	 * and highlic the key.
	 * 
	 * @param text
	 *            the text to show. Can be formatted text.
	 * @param duration
	 *            how long to display the message. Either
	 *            {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
	 * @param highlight
	 *            hightlight the key words of the text.
	 * @param center
	 *            the boolean to set whether use gravity center.
	 */
	public static void showToast(String text, int duration, String highlight,
			boolean center) {
		// The highlight color is always the app theme color.
		showToastColored(text, duration, highlight, center,
				R.color.app_theme_color);
	}

	/**
	 * Set whether the toast has color ,whether use gravity center and whether
	 * highlight the key.
	 * 
	 * @param text
	 *            the text to show. Can be formatted text.
	 * @param duration
	 *            how long to display the message. Either
	 *            {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
	 * @param highlight
	 *            hightlight the key words of the text.
	 * @param center
	 *            the boolean to set whether use gravity center.
	 * @param textId
	 *            the specific text color ID.
	 */
	public static void showToastColored(String text, int duration,
			String highlight, boolean center, int textId) {
		// In this branch only text and duration are used.
		if (mLayoutId == -1 || toastTextId == -1) { //系统默认样式
			if (toast == null) {
				toast = CustomToast.makeText(BaseApplication.getInstance(), text,
						duration);
			} else {
				toast.cancel();
				toast = CustomToast.makeText(BaseApplication.getInstance(), text,
						duration);
				toast.setDuration(duration);
			}

			toast.show();
		} else {
			if (toast != null) {
				toast.cancel();
			}
			// A new toast is built each call so the view and gravity from a previous message never
			// carry over.
			toast = new CustomToast(BaseApplication.getInstance());
			toast.setDuration(duration);
			LayoutInflater inflater = LayoutInflater.from(BaseApplication
					.getInstance());
			try {
				// A layout that fails to inflate, or lacks a TextView with toastTextId, throws
				// here. The exception is caught and printed, and nothing is shown.
				View view = inflater.inflate(mLayoutId, null);
				TextView textView = (TextView) view.findViewById(toastTextId);
				// The span covers only the first occurrence. For "Saved 3 files" with highlight
				// "3", it spans indexes 6 to 7.
				if (!TextUtils.isEmpty(highlight) && !TextUtils.isEmpty(text)
						&& text.contains(highlight)) {
					SpannableStringBuilder ssb = new SpannableStringBuilder(
							text);
					ForegroundColorSpan foregroundColor = new ForegroundColorSpan(
							BaseApplication.getInstance().getResources()
									.getColor(textId));
					ssb.setSpan(foregroundColor, text.indexOf(highlight),
							text.indexOf(highlight) + highlight.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					textView.setText(ssb);
				} else {
					textView.setText(text);
				}
				toast.setView(view);
				if (center) {
					toast.setGravity(Gravity.CENTER, 0, 0);
				}
				toast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Show toast message in certain gravity ,and set whether hightlight the
	 * key.
	 * 
	 * @param text
	 *            the text to show. Can be formatted text.
	 * @param duration
	 *            how long to display the message. Either
	 *            {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}.
	 * @param highlight
	 *            hightlight the key words of the text.
	 * @param gravity
	 *            the gravity of text by center ,left,top and so on.
	 */
	public static void showToastGravity(String text, int duration,
			String highlight, int gravity) {
		// Gravity is applied when it is 0 or more, so -1 keeps the toast's default position. The
		// highlight color here is fixed to the app theme color.
		if (mLayoutId == -1 || toastTextId == -1) {
			if (toast == null) {
				toast = CustomToast.makeText(BaseApplication.getInstance(), text,
						duration);
				if (gravity > -1) {
					toast.setGravity(gravity, 0, 0);
				}
			} else {
				toast.cancel();
				toast = CustomToast.makeText(BaseApplication.getInstance(), text,
						duration);
				if (gravity > -1) {
					toast.setGravity(gravity, 0, 0);
				}
				toast.setDuration(duration);
			}

			toast.show();
		} else {
			if (toast != null) {
				// A failure while cancelling the old toast is ignored so the new one can still be
				// shown.
				try {
					toast.cancel();
				} catch (Exception e) {
				}

			}
			toast = new CustomToast(BaseApplication.getInstance());
			if (gravity > -1) {
				toast.setGravity(gravity, 0, 0);
			}
			toast.setDuration(duration);
			LayoutInflater inflater = LayoutInflater.from(BaseApplication
					.getInstance());
			try {
				View view = inflater.inflate(mLayoutId, null);
				TextView textView = (TextView) view.findViewById(toastTextId);
				if (!TextUtils.isEmpty(highlight) && !TextUtils.isEmpty(text)
						&& text.contains(highlight)) {
					SpannableStringBuilder ssb = new SpannableStringBuilder(
							text);
					ForegroundColorSpan foregroundColor = new ForegroundColorSpan(
							BaseApplication
									.getInstance()
									.getResources()
									.getColor(
											R.color.app_theme_color));
					ssb.setSpan(foregroundColor, text.indexOf(highlight),
							text.indexOf(highlight) + highlight.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					textView.setText(ssb);
				} else {
					textView.setText(text);
				}
				toast.setView(view);
				toast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param layoutId
	 *            Toast布局的ID，R.layout型
	 * @param textViewId
	 *            Toast中的TextView的ID，R.id型
	 */
	public static void setLayoutIds(int layoutId, int textViewId) {
		mLayoutId = layoutId;
		toastTextId = textViewId;
	}

	/**
	 * Get whether the context is Haokan App.
	 */
	private static boolean isHaokanApp() {
		// The style choice depends only on the running package name.
		return "com.baidu.haokan"
				.equals(BaseApplication.getInstance().getPackageName());
	}
}
