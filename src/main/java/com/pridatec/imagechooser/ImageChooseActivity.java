/*
 * Runs a two-screen picker. An album grid lists image folders, and a photo grid lists one folder's
 * images. When the screen is created it clears the shared selection and starts ScanImagesTask. The
 * task's result is sorted and reversed, and the Camera or DCIM folder is opened if present.
 * Otherwise the first group is opened. Selection state lives in SelectedImages, which is shared
 * with ImageBrowseActivity. The send button, or the "com.baidu.sumeru.implugin.sendimage"
 * broadcast, ends the screen with RESULT_OK, and the selection is left in place. The cancel
 * buttons and back key clear the selection and finish without a result. The translucent, tinted
 * status bar is set up on API 19 and above.
 */
package com.pridatec.imagechooser;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.baidu.hao123.framework.activity.BaseActivity;
import com.baidu.hao123.framework.utils.UnitUtils;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;
import com.baidu.mv.drama.R;
import com.baidu.drama.infrastructure.widget.StatusBarTintManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@Instrumented
public class ImageChooseActivity extends BaseActivity {

    private static final int REQUEST_CODE_IMAGE_BROWSE = 0;

    private StatusBarTintManager tintManager;
    private FrameLayout backgroundLayout;

    private LoadingLayout loadingLayout = null;
    private GridView albumGridView = null;
    private LinearLayout albumLayout = null;
    private GridView photoListView = null;
    private RelativeLayout photoLayout = null;
    private GroupAdapter albumAdapter = null;
    /**
     * Images shown in the photo grid. This field is replaced whenever a folder is opened and is
     * handed to the browse screen.
     */
    private ArrayList<ImageGroup.ImageItem> photoItems = new ArrayList<ImageGroup.ImageItem>();
    /**
     * Scan result. The album adapter and the album click handler index into this list by position.
     */
    private ArrayList<ImageGroup> imageGroups = new ArrayList<ImageGroup>();
    private ImageChooseAdapter photoAdapter = null;
    private ScanImagesTask loadTask = null;
    private TextView photoBackButton = null;
    private TextView albumBackButton = null;
    private TextView photoOptionButton = null;
    private TextView albumOptionButton = null;
    private Button sendButton = null;
    private TextView albumTitle = null;
    private TextView photoTitle = null;

    /**
     * Selection limit taken from the "extra_max_selected" extra. It stays 0 when the extra is
     * absent; a 0 is not forwarded to the browse screen.
     */
    private int maxSelected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.image_chooser_group);
        initTint();

        //clear the previous selected items
        SelectedImages.clearAll();
        readIntentExtras();

        // initView must run before loadImageGroups, which uses loadingLayout.
        initView();

        loadImageGroups();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.baidu.sumeru.implugin.sendimage");
        // The receiver is unregistered in onDestroy; registering here pairs it with that call.
        registerReceiver(receiver, intentFilter);
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }


    /**
     * 初始化沉浸式状态栏
     */
    protected void initTint(){
        // Below API 19 nothing is set up, tintManager stays null and updateTint does nothing.
        if (Build.VERSION.SDK_INT >= 19) {
            if(isFitsSystemWindows()){
                View contentView = getContentView();
                if (contentView != null) {
                    contentView.setFitsSystemWindows(isFitsSystemWindows());
                }
            }
            setTranslucentStatus(true);
            tintManager = new StatusBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            updateTint();
            tintManager.applyTintMode(isTintStatusBar(), this);
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Setting and clearing touch only this bit. For example, flags with the bit already set
        // stay the same when on is true, and lose only that bit when on is false.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void setPageTitle(String title) {
        super.setPageTitle(title);
        // The tint is reapplied after the base title update, so a title change also refreshes the
        // status bar colour.
        updateTint();
    }

    private void updateTint() {
        if (tintManager != null) {
            tintManager.setTintColor(getTintColor());
        }
    }

    /**
     * Overridable hook: 0 means no custom colour resource, so getTintColor falls back to white.
     */
    protected int getTintResId(){
        return 0;
    }

    protected boolean isFitsSystemWindows(){
        return true;
    }

    /**
     * Overridable hook: only an array of exactly two resource ids is used, and only its first
     * entry.
     */
    protected int[] getTintColors() {
        return null;
    }

    protected boolean isTintStatusBar(){
        return true;
    }


    /**
     * Priority is a two-entry getTintColors() array first, then a non-zero getTintResId(), then
     * white. For example, with the defaults (null and 0) the result is R.color.white. A missing
     * resource is logged and also yields white.
     */
    private int getTintColor() {
        try{
            if(getTintColors() != null && getTintColors().length == 2){
                return getResources().getColor(getTintColors()[0]);
            }else if(getTintResId()==0){
                return getResources().getColor(R.color.white);
            }else{
                return getResources().getColor(getTintResId());
            }
        }catch (Resources.NotFoundException exception){
            exception.printStackTrace();
        }
        return getResources().getColor(R.color.white);
    }


    private View getContentView() {
        // This returns the root view inflated by setContentView, so it needs setContentView to
        // have run first, as onCreate ensures.
        FrameLayout contentLayout = (FrameLayout) ((ViewGroup)getWindow().getDecorView()).findViewById(android.R.id.content);
        return contentLayout.getChildAt(0);
    }



    /**
     * 读取Extras参数
     */
    private void readIntentExtras() {
        if (getIntent() != null && getIntent().hasExtra("extra_max_selected")) {
            this.maxSelected = getIntent().getIntExtra("extra_max_selected", 0);
        }
    }


    /**
     * The album and photo layouts include the same header ids, so each back, option and title view
     * is looked up inside its own layout rather than on the activity.
     */
    private void initView() {
        loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
        albumGridView = (GridView) findViewById(R.id.imageschooser_gv);
        albumLayout = (LinearLayout) findViewById(R.id.imageschooser_gv_layout);
        photoListView = (GridView) findViewById(R.id.imageschooser_lv);
        photoLayout = (RelativeLayout) findViewById(R.id.imageschooser_lv_layout);

        photoBackButton = (TextView) photoLayout.findViewById(R.id.imagechooser_back);
        photoOptionButton = (TextView) photoLayout.findViewById(R.id.imagechooser_option);
        sendButton = (Button) photoLayout.findViewById(R.id.imagechooser_send);

        albumBackButton = (TextView) albumLayout.findViewById(R.id.imagechooser_back);
        // The album list is the outer screen, so it has no back button.
        albumBackButton.setVisibility(View.INVISIBLE);
        albumOptionButton = (TextView) albumLayout.findViewById(R.id.imagechooser_option);
        albumTitle = (TextView) albumLayout.findViewById(R.id.imagechooser_title);
        photoTitle = (TextView) photoLayout.findViewById(R.id.imagechooser_title);

        photoBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                BitmapLoader.getInstance(ImageChooseActivity.this).reset();
                albumLayout.setVisibility(View.VISIBLE);

                String title = getResources().getString(R.string.image_chooser_album);
                albumTitle.setText(title);

                photoLayout.setVisibility(View.INVISIBLE);
                // The album adapter is created lazily on the first return from the photo list and
                // reused after that.
                if (albumGridView.getAdapter() == null) {
                    showAlbumList();
                }
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        albumOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // Cancelling drops any picks and finishes without setResult, so the caller sees
                // the default cancelled result.
                SelectedImages.clearAll();
                BitmapLoader.getInstance(ImageChooseActivity.this).reset();
                finish();
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        photoOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                SelectedImages.clearAll();
                BitmapLoader.getInstance(ImageChooseActivity.this).reset();
                finish();
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // The selection is not cleared here, so the caller reads the chosen images from
                // SelectedImages.
                BitmapLoader.getInstance(ImageChooseActivity.this).reset();
                setResult(RESULT_OK);
                finish();
                XrayTraceInstrument.exitViewOnClick();
            }
        });

        photoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XrayTraceInstrument.enterAdapterViewOnItemClick(this, parent, view, position, id);
                Intent intent = new Intent(ImageChooseActivity.this, ImageBrowseActivity.class);
                // The browse screen gets the list through SelectedImages rather than the intent,
                // with the clicked position sent as "extra_index".
                SelectedImages.setItems(photoItems);  // pass photos to Browse View
                intent.putExtra("extra_index", position);
                if (maxSelected != 0) {
                    intent.putExtra("extra_max_selected", maxSelected);  // pass config to Browse View
                }
                startActivityForResult(intent, REQUEST_CODE_IMAGE_BROWSE);
                XrayTraceInstrument.exitAdapterViewOnItemClick();
            }
        });

        albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XrayTraceInstrument.enterAdapterViewOnItemClick(this, parent, view, position, id);
                albumLayout.setVisibility(View.INVISIBLE);
                photoLayout.setVisibility(View.VISIBLE);

                String title = getResources().getString(R.string.image_chooser_title);
                photoTitle.setText(title);

                // getImages returns the group's own list, so the photo grid shows the same list
                // object the group holds.
                photoItems = imageGroups.get(position).getImages();
                photoAdapter = new ImageChooseAdapter(ImageChooseActivity.this, photoItems, maxSelected);
                photoListView.setAdapter(photoAdapter);
                XrayTraceInstrument.exitAdapterViewOnItemClick();
            }
        });

        // Starts in the disabled, grey state until the selection count is refreshed.
        updateSendButton(0);

        backgroundLayout = (FrameLayout)findViewById(R.id.bd_im_image_chooser_background_framelayout);

        setBackIcons();
    }

    /**
     * 设置返回按钮的图片
     */
    private void setBackIcons() {
        try {
            if (photoBackButton != null && photoBackButton != null) {
                photoBackButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.icon_back_black), null, null, null);
            }
            if (albumBackButton != null && albumBackButton != null) {
                albumBackButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.icon_back_black), null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void loadImageGroups() {
        // The spinner is shown before the storage check, so the no-storage message replaces it.
        loadingLayout.showLoading(true);

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            loadingLayout.showErrorNoRetry(getString(R.string.has_no_sdcard));
            return;
        }
        // A scan that is still running is left alone instead of starting a second one.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        loadTask = new ScanImagesTask(
                this,
                new ResultListener() {
                    @Override
                    public void onResult(boolean isOK, String tag, Object result) {
                        loadingLayout.showLoading(false);

                        // A failed scan, or a payload that is not an ArrayList, shows the
                        // retryable error. An empty list just hides the spinner and shows nothing.
                        if (!isOK || result == null || !(result instanceof ArrayList)) {
                            loadingLayout.showError(getString(R.string.loading_fail));
                            return;
                        }

                        imageGroups = (ArrayList<ImageGroup>) result;
                        if (imageGroups == null || imageGroups.size() == 0) {
                            return;
                        }

                        //按修改时间排序imageGroups
                        sortGroupsByModified(imageGroups);

                        //默认显示Camera或者DCIM中的照片
                        boolean isDcim = false;
                        // Each group's image list is reversed in place. When several groups are
                        // named Camera or DCIM (case-insensitive), each match rebuilds the
                        // adapter, so the last one in sorted order stays on screen.
                        for (ImageGroup imagesGroup : imageGroups) {
                            Collections.reverse(imagesGroup.getImages());
                            if (imagesGroup.getDirName().equalsIgnoreCase("Camera") || imagesGroup.getDirName().equalsIgnoreCase("DCIM")) {
                                isDcim = true;
                                photoItems = imagesGroup.getImages();

                                showPhotoList();
                            }
                        }
                        if (!isDcim) {
                            // With no camera folder, the first group after the ascending sort is
                            // shown, which is the one whose first image has the oldest
                            // modification time.
                            photoItems = imageGroups.get(0).getImages();
                            showPhotoList();
                        }
                    }
                });

        loadTask.execute(new Void[0]);
    }

    
    /**
     * Each group's timestamp is read from its firstImagePath field, not from the image list.
     * File.lastModified gives 0 for a missing file, which sorts such groups first.
     * Collections.sort then orders the list in place by ImageGroup.compareTo, oldest first.
     */
    private void sortGroupsByModified(ArrayList<ImageGroup> items) {
    	for (ImageGroup group : items) {
    		String path = group.getFirstImagePath();
    		File image = new File(path);
    		group.setLastModified(image.lastModified());
		}
    	
    	// 按照修改时间排序
    	Collections.sort(items);
    }
    
    private void showAlbumList() {
    	albumAdapter = new GroupAdapter(ImageChooseActivity.this, imageGroups, albumGridView);
        albumGridView.setAdapter(albumAdapter);
    }
    
	private void showPhotoList() {
		photoAdapter = new ImageChooseAdapter(ImageChooseActivity.this, photoItems, maxSelected );
		photoListView.setAdapter(photoAdapter);
	}

    /**
     * The label depends on maxSelected. For example, with count 3 and maxSelected 5 the button is
     * red, clickable, wraps its content and reads the send string plus "(3)". With maxSelected 1
     * it is fixed at 48dp and reads the complete string whatever the count. With count 0 it turns
     * grey and unclickable.
     */
    public void updateSendButton(int count) {
        ViewGroup.LayoutParams params = sendButton.getLayoutParams();
        if (count > 0) {
            sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_button_send_red));
            sendButton.setClickable(true);
            if(maxSelected == 1){
                params.width = UnitUtils.dip2px(this , 48.0F);
                sendButton.setText(getResources().getString(R.string.image_chooser_complete));
            }
            else{
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                sendButton.setText(getResources().getString(R.string.image_chooser_send)+"(" + count + ")");
            }
            sendButton.setTextColor(Color.parseColor("#FFFFFF"));
        } else {
            sendButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.image_button_send_red_unselected));
            sendButton.setClickable(false);
            if(maxSelected == 1){
                params.width = UnitUtils.dip2px(this , 48.0F);
                sendButton.setText(getResources().getString(R.string.image_chooser_complete));
            }
            else{
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                sendButton.setText(getResources().getString(R.string.image_chooser_send));
            }
            sendButton.setTextColor(Color.parseColor("#BFBFBF"));
        }
        sendButton.setLayoutParams(params);
    }



    @Override
    public void onBackPressed() {
        // Back behaves like cancel: the shared selection is cleared so a later caller does not see
        // stale picks.
        SelectedImages.clearAll();
        BitmapLoader.getInstance(this).reset();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onDestroy");
        super.onDestroy();
        unregisterReceiver(receiver);
        // cancel() marks the task as cancelled, so its listener will not touch this activity's
        // views after destruction.
        BitmapLoader.getInstance(this).release();
        // the task is never created when no external storage is mounted
        if (loadTask != null) {
            loadTask.cancel();
        }
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onDestroy");
    }

    /**
     * requestCode and resultCode are not checked. Any return refreshes the grid's check marks and
     * the send count from SelectedImages, since the browse screen may have changed the selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }

        updateSendButton(SelectedImages.getCount());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MainActivity","接收自定义动态注册广播消息");
            String action = intent.getAction();
            // This broadcast finishes the picker like the send button, with RESULT_OK and the
            // selection left intact.
            if (action.equals("com.baidu.sumeru.implugin.sendimage")){
                BitmapLoader.getInstance(ImageChooseActivity.this).reset();
                ImageChooseActivity.this.setResult(RESULT_OK);
                ImageChooseActivity.this.finish();
            }
        }
    };
}
