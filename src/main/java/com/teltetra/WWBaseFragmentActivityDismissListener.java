/*
 * Installed by WWBaseFragmentActivity.setLoadingDialog, this listener calls stop() on that
 * activity's exchangeBase each time the dialog is dismissed while dialogDismissAutoStop is true.
 */
package com.teltetra;

import android.content.DialogInterface;

final class WWBaseFragmentActivityDismissListener implements DialogInterface.OnDismissListener {
    private WWBaseFragmentActivity activity;

    WWBaseFragmentActivityDismissListener(WWBaseFragmentActivity activity) {
        this.activity = activity;
    }

    public final void onDismiss(DialogInterface dialog) {
        if (activity.dialogDismissAutoStop) {
            activity.exchangeBase.stop();
        }
    }
}
