/*
 * Builds a developer settings screen. onCreate inflates the layout, then bindViews looks up each
 * row, setupListeners wires the rows, and updateViews sets the title bar and switch state. This
 * order matters because the later steps use the views the first step finds. Rows open debug web
 * pages through DebugManager, show the CUID, SIDS and cookie editor dialogs, launch
 * NetworkActivity, or pick a passport domain from a four-entry list whose chosen index
 * DebugManager stores. The developer switch writes the static debugMode flag, which outlives this
 * Activity and is read back into the switch on each creation.
 */
package com.baidu.drama.developer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mv.drama.R;
import com.baidu.drama.developer.widget.SettingItemSwitchView;
import com.baidu.drama.developer.widget.SettingItemView;
import com.baidu.drama.developer.widget.editor.CookieEditor;
import com.baidu.drama.developer.widget.editor.CuidEditor;
import com.baidu.drama.developer.widget.editor.SidsEditor;
import com.baidu.xray.agent.instrument.Instrumented;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

/**
 * 开发者选项主页面
 */
@Instrumented
public class DeveloperActivity extends Activity {
    private SettingItemView debugModeItem;
    private SettingItemView debugSchemeItem;
    private SettingItemView passportDomainItem;
    private SettingItemView cuidEditorItem;
    private SettingItemView sidsEditorItem;
    private SettingItemView networkToolItem;
    private SettingItemView cookieEditorItem;

    private ImageView titleLeftImage;
    private TextView titleText;

    SettingItemSwitchView developerSwitch;
    /**
     * Static, so the value survives finishing and recreating this screen within the process; it
     * starts true and only the developer switch changes it.
     */
    public static boolean debugMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each instrumented method opens with an enter call and ends with the matching exit; keep
        // them paired when adding code or early returns.
        XrayTraceInstrument.enterActivityLifecycleMethod(this, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer);
        bindViews();
        setupListeners();
        updateViews();
        XrayTraceInstrument.exitActivityLifecycleMethod(this, "onCreate");
    }

    protected void bindViews() {
        titleText = (TextView) findViewById(R.id.titlebar_title);
        titleLeftImage = (ImageView) findViewById(R.id.titlebar_imgleft);
        // No cast here, unlike the other lookups, because the generic findViewById infers the
        // field's type.
        developerSwitch = findViewById(R.id.developer_switch);
        debugModeItem = (SettingItemView) findViewById(R.id.debug_mode);
        debugSchemeItem = (SettingItemView) findViewById(R.id.debug_scheme);
        passportDomainItem = (SettingItemView) findViewById(R.id.passport_domain);
        cuidEditorItem = (SettingItemView) findViewById(R.id.cuid_editor);
        sidsEditorItem = (SettingItemView) findViewById(R.id.sids_editor);
        networkToolItem = (SettingItemView) findViewById(R.id.network_tool);
        cookieEditorItem = (SettingItemView) findViewById(R.id.cookie_editor);
    }

    /**
     * Needs bindViews to have run first, since every row field is dereferenced here. It also seeds
     * selectedDomainIndex from DebugManager and shows the stored domain as that row's hint.
     */
    protected void setupListeners() {
        /***debug开关设置***/
        developerSwitch
                .setSwitchListener(new SettingItemSwitchView.SwitchListener() {
                    @Override
                    public void onSwitchOn(int position) {
                        // Only the static flag changes; the position argument is ignored by both
                        // callbacks.
                        debugMode = true;
                    }

                    @Override
                    public void onSwitchOff(int position) {
                        debugMode = false;
                    }

                }, developerSwitch.getId());
        debugModeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                String debugUrl = "http://debug-sandbox.example:8000/qmxsp/";
                String debugTitle = "DEBUG";
                // Opens the page with the Application context rather than this Activity.
                DebugManager.getInstance().openWebPage(getApplication(), debugUrl, debugTitle);
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        debugSchemeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // Loads a page bundled in the app's assets folder, using the android_asset file
                // URL form.
                String debugUrl = "file:///android_asset/hkschema.html";
                String debugTitle = "scheme测试页面";
                DebugManager.getInstance().openWebPage(getApplication(), debugUrl, debugTitle);
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        passportDomainItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // The dialog preselects selectedDomainIndex. Tapping an item only updates that
                // field, and nothing is saved until the positive button is pressed.
                new AlertDialog.Builder(DeveloperActivity.this).setTitle("PASSPORT DOMAIN")
                        .setSingleChoiceItems(domainNames, selectedDomainIndex,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        selectedDomainIndex = which;
                                    }
                                })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The range check keeps a bad index from throwing on the array
                                // lookup, so only 0 to 3 are saved. For example, picking the third
                                // item gives 2, stores 2 and shows QA as the hint.
                                if (selectedDomainIndex >= 0 && selectedDomainIndex < domainNames.length) {
                                    DebugManager.getInstance().setPassportDomainIndex(selectedDomainIndex);
                                    passportDomainItem.setRightHint(domainNames[selectedDomainIndex]);
                                }

                            }
                        }).show();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        // Runs once during setup, before any click. A stored index of 1 shows RD, while an index
        // outside 0 to 3 leaves the hint as the layout set it.
        selectedDomainIndex = DebugManager.getInstance().getPassportDomainIndex();
        if (selectedDomainIndex >= 0 && selectedDomainIndex < domainNames.length) {
            passportDomainItem.setRightHint(domainNames[selectedDomainIndex]);
        }
        cuidEditorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                CuidEditor.getInstance(DeveloperActivity.this).show();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        sidsEditorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                SidsEditor.getInstance(DeveloperActivity.this).show();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        networkToolItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // The application context only serves to build the component name; the launch
                // itself goes through this Activity's startActivity.
                startActivity(new Intent(getApplicationContext(), NetworkActivity.class));
                XrayTraceInstrument.exitViewOnClick();
            }
        });
        cookieEditorItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // Like the CUID and SIDS editors, this one shows its dialog over this Activity.
                CookieEditor.getInstance(DeveloperActivity.this).show();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
    }

    protected void updateViews() {
        // Sets the switch to the static flag. The switch installs its check listener only inside
        // this call, so this first setChecked fires no callback and does not rewrite debugMode.
        developerSwitch.setSwitchChecked(debugMode);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("开发者选项（插件）");
        titleLeftImage.setVisibility(View.VISIBLE);
        titleLeftImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                XrayTraceInstrument.enterViewOnClick(this, v);
                // The title bar's left image acts as the back control.
                finish();
                XrayTraceInstrument.exitViewOnClick();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        XrayTraceInstrument.enterOnWindowFocusChanged(this, hasFocus);
        super.onWindowFocusChanged(hasFocus);
        XrayTraceInstrument.exitOnWindowFocusChanged(this);
    }

    /**
     * Declared last but initialized before onCreate like any field initializer; it holds the
     * dialog's current selection between showing the dialog and confirming it.
     */
    private int selectedDomainIndex = 0;
    /**
     * The order defines the index stored through DebugManager, so reordering or inserting entries
     * changes which domain a saved index refers to.
     */
    private String[] domainNames = {"ONLINE", "RD", "QA", "NEW QA"};
}
