/*
 * Base for background tasks whose result is reported through a ResultListener on the UI thread.
 * The subclass's doInBackground must return a Boolean success flag and store its payload in
 * result. After cancel(), no callback is delivered.
 */
package com.pridatec.imagechooser;

import android.os.AsyncTask;

/**
 * @description: 异步加载
 */

public abstract class CallbackTask extends AsyncTask {
    protected String tag = "";
    protected boolean cancelled = false;
    protected Object result = null;
    protected ResultListener callback = null;

    @Override
    protected void onPostExecute(Object obj) {
        // The cast throws if the subclass returns anything other than a Boolean; a null return
        // reaches notifyResult as null.
        Boolean flag = (Boolean) obj;
        notifyResult(flag);
    }

    protected void notifyResult(Boolean flag) {
        // Checking cancelled here stops a result that finishes after cancel() from reaching a
        // listener whose screen may already be gone.
        if (!cancelled && callback != null) {
            callback.onResult(flag, tag, result);
        }
    }

    public void cancel() {
        super.cancel(true);
        cancelled = true;
    }

    public void setCallback(ResultListener callback) {
        this.callback = callback;
    }
}
