/*
 * Attached by WWBaseAppCompatActivity.setLoadingDialog, this listener calls stop() on the
 * activity's exchangeBase after each dismissal when dialogDismissAutoStop is true.
 */
package com.teltetra;

import android.content.DialogInterface;

final class WWBaseAppCompatActivityDismissListener implements DialogInterface.OnDismissListener {
    private WWBaseAppCompatActivity activity;

    WWBaseAppCompatActivityDismissListener(WWBaseAppCompatActivity activity) {
        this.activity = activity;
    }

    public final void onDismiss(DialogInterface dialog) {
        if (activity.dialogDismissAutoStop) {
            activity.exchangeBase.stop();
        }
    }
}
