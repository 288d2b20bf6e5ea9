/*
 * Extends the base web view with fixed settings, deferred image loading and helpers for links,
 * downloads and file picking. Each constructor runs initSettings, which installs a PageClient
 * through the Xray instrumentation call. Every load method blocks network images unless
 * downloadPicOnLoad is set, and PageClient.onPageFinished lifts that block after injecting the
 * tap-highlight script, so images arrive once the page is done. PageClient records each started
 * URL in currentUrl, which getUrl returns in place of the platform value. ChromeClient stores the
 * file chooser callback on the view and starts a picker with request code 15689, and the host
 * activity must pass its result to handleFileChooserResult, which answers and clears the callback.
 */
package com.baidu.hao123.framework.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.hao123.framework.utils.DeviceUtils;
import com.baidu.hao123.framework.utils.LogUtils;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayWebViewInstrument;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

@Instrumented
public class MWebView extends com.baidu.hao123.framework.widget.base.MWebView {
	protected boolean downloadPicOnLoad;  //是否在页面加载过程中下载网络图片，默认为false，即页面加载完成后才加载图片

	/**
	 * Takes effect at the next load call. If it becomes true after a load has blocked images,
	 * onPageFinished skips the unblock and no other code in this class clears the block.
	 */
	public void setDownloadPicOnLoad(boolean downloadPicOnLoad) {
		this.downloadPicOnLoad = downloadPicOnLoad;
	}

	protected String currentUrl;  //当前WebView加载的URL

	@Override
	public String getUrl() {
		// Stays null until PageClient sees a page start, then holds the URL from the latest
		// onPageStarted.
		return currentUrl;
	}

	public MWebView(Context context) {
		super(context);
		initSettings();
	}

	public MWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSettings();
	}

	public MWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSettings();
	}

	/**
	 * 对WebView的各种属性进行设置
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void initSettings() {
		setScrollbarFadingEnabled(true);
		setVerticalScrollBarEnabled(true);
		setHorizontalScrollBarEnabled(false);
		getSettings().setLightTouchEnabled(true);
		getSettings().setDefaultTextEncodingName("UTF-8");
		getSettings().setSupportZoom(true);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setAllowFileAccess(true);
		getSettings().setUseWideViewPort(true);
		getSettings().setSupportMultipleWindows(true);
		// Froyo and later expose setPluginState. On older releases setPluginsEnabled is looked up
		// and called by reflection, and a missing method is only printed.
		if (DeviceUtils.hasFroyo()) {
			getSettings().setPluginState(WebSettings.PluginState.ON);
		} else {
			try {
				Class<? extends WebSettings> cls = getSettings().getClass();
				Method method = cls.getMethod("setPluginsEnabled",
						new Class<?>[] { boolean.class });
				method.invoke(getSettings(), new Object[] { true });
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		if (DeviceUtils.hasHoneycomb()) {
			getSettings().setAllowContentAccess(true);
		}
		// 开启硬件加速
		if (DeviceUtils.hasHoneycomb() && getContext() instanceof Activity) {
			// Hardware acceleration is a window flag, so it is set only when the context is an
			// Activity that owns a window.
			Window window = ((Activity) getContext()).getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		if (DeviceUtils.supportsDomStorage()) {
			getSettings().setDomStorageEnabled(true);
		}
		// 通过Xray插桩设置WebViewClient
		XrayWebViewInstrument.setWebViewClient(this, new PageClient(this, (Activity) getContext()) {
			// These overrides only call through to PageClient, so URL tracking, tap-highlight
			// injection and image unblocking still run.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		this.clearFocus();
		this.clearHistory();
		this.clearView();

		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}

	@Override
	public void destroy() {
		// Dropping the single-Uri callback means handleFileChooserResult will not answer it after
		// destroy.
		mUploadMessage = null;
		super.removeAllViews();
		super.destroy();
	}

	@Override
	public void loadUrl(String url) {
		// Images are blocked before the load starts and PageClient.onPageFinished unblocks them.
		// All four load methods repeat this guard, so any new load entry point needs it too.
		if (!downloadPicOnLoad)
			getSettings().setBlockNetworkImage(true);
		super.loadUrl(url);
	}

	@Override
	public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (!downloadPicOnLoad)
			getSettings().setBlockNetworkImage(true);
		super.loadUrl(url, additionalHttpHeaders);
	}

	@Override
	public void loadData(String data, String mimeType, String encoding) {
		if (!downloadPicOnLoad)
			getSettings().setBlockNetworkImage(true);
		super.loadData(data, mimeType, encoding);
	}

	@Override
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		if (!downloadPicOnLoad)
			getSettings().setBlockNetworkImage(true);
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	/**
	 * 去掉链接的点击显示效果
	 */
	public void disableTapHighlight() {
		// Defines window.SetBodyStyleTapColor through eval, then calls it with a second
		// javascript: load. The function appends a transparent -webkit-tap-highlight-color to the
		// body's inline style only when that key is absent, so repeated calls add it once. For
		// example, an empty cssText becomes '-webkit-tap-highlight-color:rgba(0,0,0,0);'.
		this.loadUrl("javascript:eval(\""
				+ "window.SetBodyStyleTapColor=function() {" + "var bodystyle = document.body.style.cssText;"
				+ "if (bodystyle == undefined || bodystyle == null)" + "bodystyle = '';" + "var tapstylekey = '-webkit-tap-highlight-color';"
				+ "if (bodystyle.indexOf(tapstylekey) < 0) {" + "bodystyle += (bodystyle == '' ? '' : ';')"
				+ " + tapstylekey + ':rgba(0,0,0,0);';" + "document.body.style.cssText = bodystyle;" + "}"
				+ "}" + "\");");
		this.loadUrl("javascript:SetBodyStyleTapColor();");
	}

	/**
	 * mUploadMessage takes a single Uri and filePathCallback, set by
	 * ChromeClient.onShowFileChooser, takes an array. Each is answered once and then set to null.
	 */
	protected ValueCallback<Uri> mUploadMessage;
	protected ValueCallback<Uri[]> filePathCallback;

	public void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
		// 15689 为选择文件时使用的请求码
		if (requestCode == 15689) {
			if (null == mUploadMessage && null == filePathCallback) {
				return;
			}
			// When both callbacks are set, only the single-Uri one is answered. A canceled pick,
			// any result other than OK, or a null intent all answer null.
			if (mUploadMessage != null) {
				if (resultCode == Activity.RESULT_CANCELED) {
					mUploadMessage.onReceiveValue(null);
					mUploadMessage = null;
					return;
				}
				Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			} else if (filePathCallback != null) {
				if (resultCode == Activity.RESULT_CANCELED) {
					filePathCallback.onReceiveValue(null);
					filePathCallback = null;
					return;
				}
				Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
				// An OK pick becomes a one-element array. No selection gives null, not an empty
				// array.
				Uri[] items = result == null ? null : new Uri[] { result };
				filePathCallback.onReceiveValue(items);
				filePathCallback = null;
			}
		}
	}

	/**
	 * 下载文件的监听代理
	 */
	public static class DownloadHandler implements DownloadListener {
		private MWebView webView;
		private Activity activity;

		public DownloadHandler(MWebView webView, Activity activity) {
			this.webView = webView;
			this.activity = activity;
		}

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// 交由能打开该链接的应用（如浏览器）完成下载
			Intent downloadIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// The download is handed to any app that views the URL. resolveActivity returns null
			// when no app can take it, so a toast is shown and startActivity, which would throw in
			// that case, is not called.
			if (activity.getPackageManager().resolveActivity(downloadIntent, 0) == null) {
				ToastUtil.showTextWithDuration("您的手机未安装任何浏览器应用，无法完成下载", Toast.LENGTH_SHORT);
			} else {
				activity.startActivity(downloadIntent);
			}
		}
	}

	/**
	 * 页面事件监听处理
	 */
	public static class PageClient extends WebViewClient {
		private MWebView webView;
		private Activity activity;

		public PageClient(MWebView webView, Activity activity) {
			this.webView = webView;
			this.activity = activity;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// This runs on every page start, so getUrl also follows navigations made inside the
			// page.
			webView.currentUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// disableTapHighlight goes through loadUrl, which sets the image block again. The
			// unblock must therefore come after it, or images would stay blocked.
			webView.disableTapHighlight();
			if (!webView.downloadPicOnLoad)
				webView.getSettings().setBlockNetworkImage(false);
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// Only tel:, WTAI call and mailto: links go to other apps, and only when an
				// activity is present. A failure such as no matching app is printed, and the URL
				// falls through to default handling.
				if (activity != null) {
					if (url.startsWith("tel:")) {
						Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(intent);  
						return true;
					}
					if(url.startsWith("wtai://wp/mc;")){
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+url.substring("wtai://wp/mc;".length())));
						activity.startActivity(intent);
						return true;
					}
					if (url.startsWith("mailto:")) {
						Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						activity.startActivity(intent);
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	public static class ChromeClient extends WebChromeClient {
		private MWebView webView;  //对应的webView
		private Activity activity;  //对应的Activity

		public ChromeClient(MWebView webView, Activity activity) {
			this.webView = webView;
			this.activity = activity;
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			LogUtils.info("MWebView", consoleMessage.message());
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// Stored on the view so handleFileChooserResult can answer it later. If the picker
			// fails to start, the callback is cleared and answered with null at once. Only images
			// are offered, whatever fileChooserParams asks for, and returning true tells the
			// WebView the chooser is handled.
			ChromeClient.this.webView.filePathCallback = filePathCallback;
			Intent myIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			myIntent.setType("image/*");
			try {
				activity.startActivityForResult(myIntent, 15689);
			} catch (Throwable e) {
				e.toString();
				ChromeClient.this.webView.filePathCallback = null;
				filePathCallback.onReceiveValue(null);
			}
			return true;
		}
	}
}
