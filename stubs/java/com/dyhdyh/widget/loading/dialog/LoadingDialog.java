/*
 * Stand-in for the LoadingDialog library (com.dyhdyh.widget.loading.dialog), which no registry
 * serves: a modal progress dialog; make() closes the one shown before and makes a new one, the
 * static cancel() closes the last one made.
 */
package com.dyhdyh.widget.loading.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.ProgressBar;

public class LoadingDialog {

    private static LoadingDialog current;

    private final Context context;
    private Dialog dialog;

    private LoadingDialog(Context context) {
        this.context = context;
    }

    public static LoadingDialog make(Context context) {
        cancel();
        current = new LoadingDialog(context);
        return current;
    }

    public static void cancel() {
        if (current != null) {
            current.cancelDialog();
        }
    }

    public LoadingDialog show() {
        Activity activity = activityOf(context);
        if (activity != null && !activity.isFinishing()) {
            dialog = new Dialog(activity);
            dialog.setContentView(new ProgressBar(activity));
            dialog.setCancelable(false);
            dialog.show();
        }
        return this;
    }

    public void cancelDialog() {
        if (dialog != null && dialog.isShowing()) {
            Activity activity = activityOf(context);
            if (activity == null || !activity.isDestroyed()) {
                dialog.dismiss();
            }
        }
        dialog = null;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
