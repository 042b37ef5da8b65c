/*
 * Attached by WWBaseTabActivity.setLoadingDialog, this listener calls stop() on exchangeBase
 * whenever the dialog is dismissed and dialogDismissAutoStop is true.
 */
package com.teltetra;

import android.content.DialogInterface;

final class WWBaseTabActivityDismissListener implements DialogInterface.OnDismissListener {
    private WWBaseTabActivity activity;

    WWBaseTabActivityDismissListener(WWBaseTabActivity activity) {
        this.activity = activity;
    }

    public final void onDismiss(DialogInterface dialog) {
        if (activity.dialogDismissAutoStop) {
            activity.exchangeBase.stop();
        }
    }
}
