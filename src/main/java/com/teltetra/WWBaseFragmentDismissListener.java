/*
 * Installed by WWBaseFragment.setLoadingDialog, this listener calls stop() on the fragment's
 * exchangeBase each time the dialog is dismissed, but only while dialogDismissAutoStop is true.
 */
package com.teltetra;

import android.content.DialogInterface;

final class WWBaseFragmentDismissListener implements DialogInterface.OnDismissListener {
    private WWBaseFragment fragment;

    WWBaseFragmentDismissListener(WWBaseFragment fragment) {
        this.fragment = fragment;
    }

    public final void onDismiss(DialogInterface dialog) {
        if (fragment.dialogDismissAutoStop) {
            fragment.exchangeBase.stop();
        }
    }
}
