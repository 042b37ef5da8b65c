/*
 * Support-library fragment version of the base screen. It owns one ExchangeBase, built in
 * onCreate, and an optional loading dialog that the exchange callbacks show and hide.
 * beforeThreadRun shows the dialog. onAfterUIRun and onCancelLoad dismiss it once
 * getConnectCount() is 0. The fragment's onPause and the dialog's dismiss listener may both call
 * stop() on the same exchangeBase, depending on autoStop and dialogDismissAutoStop.
 */
package com.teltetra;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.teltetra.exchange.ExchangeBase;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.exchange.IExchangeListener;

public class WWBaseFragment extends Fragment implements IExchangeListener {
    /**
     * Assigned in onCreate, so it is null before that point in the fragment lifecycle.
     */
    public ExchangeBase exchangeBase;
    private Dialog loadingDialog;
    /**
     * 扩展对话框是否显示。默认为显示
     */
    private boolean dialogIsShow = true;
    /**
     * onPause时，是否自动终止当前网络请求。
     */
    private boolean autoStop = true;
    /**
     * 当dialog结束时，是否自动终止当前网络请求。默认不结束
     */
    boolean dialogDismissAutoStop = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exchangeBase = new ExchangeBase();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A fragment's onPause follows its host activity's pause, so requests stop then unless
        // autoStop is false.
        if (autoStop) {
            exchangeBase.stop();
        }
    }

    /**
     * 获得loading时的默认dialog
     */
    public Dialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * 设置loading dialog,自动为其添加dismiss监听器
     */
    public void setLoadingDialog(Dialog loadingDialog) {
        // loadingDialog must not be null, since the next line calls a method on it. Setting the
        // listener replaces any earlier dismiss listener.
        this.loadingDialog = loadingDialog;
        this.loadingDialog.setOnDismissListener(new WWBaseFragmentDismissListener(this));
    }

    /**
     * @return dialogIsShow
     */
    public boolean isDialogIsShow() {
        return dialogIsShow;
    }

    /**
     * @param dialogIsShow dialogIsShow
     * @see #dialogIsShow
     */
    public void setDialogIsShow(boolean dialogIsShow) {
        this.dialogIsShow = dialogIsShow;
    }

    /**
     * @return autoStop
     * @see #autoStop
     */
    public boolean isAutoStop() {
        return autoStop;
    }

    /**
     * @param autoStop autoStop
     * @see #autoStop
     */
    public void setAutoStop(boolean autoStop) {
        this.autoStop = autoStop;
    }

    /**
     * @return dialogDismissAutoStop
     * @see #dialogDismissAutoStop
     */
    public boolean isDialogDismissAutoStop() {
        return dialogDismissAutoStop;
    }

    /**
     * @param dialogDismissAutoStop dialogDismissAutoStop
     * @see #dialogDismissAutoStop
     */
    public void setDialogDismissAutoStop(boolean dialogDismissAutoStop) {
        this.dialogDismissAutoStop = dialogDismissAutoStop;
    }

    @Override
    public void beforeThreadRun() {
        // The dialog is shown only if it is not already visible, which keeps overlapping requests
        // to a single dialog.
        if (dialogIsShow && loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    @Override
    public void onParseDataRun(ExchangeBean result) {

    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        // The dialog is dismissed only at getConnectCount() == 0, so it stays while requests
        // overlap. Dismissal then runs the listener, which may call stop().
        if (dialogIsShow && loadingDialog != null && loadingDialog.isShowing() && exchangeBase.getConnectCount() == 0) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCancelLoad(String result) {
        // Applies the same dismissal rule when a load is cancelled.
        if (dialogIsShow && loadingDialog != null && loadingDialog.isShowing() && exchangeBase.getConnectCount() == 0) {
            loadingDialog.dismiss();
        }
    }

}
