package com.baidu.drama.app.swan.scheme;

import android.text.TextUtils;

import com.baidu.drama.app.scheme.SchemeBuilder;
import com.baidu.drama.config.update.UpdateUtils;

public class SwanSchemeDelegateActivity extends com.baidu.searchbox.process.ipc.a.a.a_2 {

    @Override
    protected boolean ZA() {
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        String scheme = cLa.getString("scheme");
        if (!TextUtils.isEmpty(scheme) && scheme != null) {
            handleScheme(scheme);
        } else {
            finishWithResult(false);
        }
    }

    private void handleScheme(String scheme) {

        if (scheme.startsWith("bddrama://swan/update")) {
            // The activity stays open until the update callback fires, then finishes with the
            // status it reports.
            UpdateUtils.checkUpdate(apV(), true, true,true,
                    new UpdateUtils.UpdateCallback() {
                        @Override
                        public void onResult(boolean status) {
                            finishWithResult(status);
                        }
                    });

            return;
        }

        boolean status  = new SchemeBuilder(scheme).launch(apV());

        finishWithResult(status);
    }

    private void finishWithResult(boolean status) {
        cLb.putBoolean("result", status);
        finish();
    }
}
