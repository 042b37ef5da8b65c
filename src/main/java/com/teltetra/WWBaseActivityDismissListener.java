/*
 * Closes the loop for WWBaseActivity: whenever its loading dialog is dismissed, this calls stop()
 * on exchangeBase, but only while dialogDismissAutoStop is true.
 */
package com.teltetra;

import android.content.DialogInterface;

final class WWBaseActivityDismissListener implements DialogInterface.OnDismissListener {
    private WWBaseActivity activity;

    WWBaseActivityDismissListener(WWBaseActivity activity) {
        this.activity = activity;
    }

    public final void onDismiss(DialogInterface dialog) {
        if (activity.dialogDismissAutoStop) {
            activity.exchangeBase.stop();
        }
    }
}
