/*
 * TabActivity version of the base screen. It builds one ExchangeBase in onCreate and lets that
 * object's callbacks drive a loading dialog. beforeThreadRun shows the dialog. onAfterUIRun and
 * onCancelLoad dismiss it only when getConnectCount() reports 0. The shared exchangeBase is
 * stopped from onPause under autoStop, and from the dialog's dismiss listener under
 * dialogDismissAutoStop.
 */
package com.teltetra;

import android.app.Dialog;
import android.app.TabActivity;
import android.os.Bundle;

import com.teltetra.exchange.ExchangeBase;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.exchange.IExchangeListener;

public class WWBaseTabActivity extends TabActivity implements IExchangeListener {
    /**
     * Created in onCreate, so it is null before that. WWBaseTabActivityDismissListener reads it
     * directly.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        exchangeBase = new ExchangeBase();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // By default, requests are stopped every time the activity pauses. Clear autoStop to let
        // them continue in the background.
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
        // The dialog must be non-null because the next line dereferences it. Any dismiss listener
        // set on it before is replaced.
        this.loadingDialog = loadingDialog;
        this.loadingDialog.setOnDismissListener(new WWBaseTabActivityDismissListener(this));
    }

    /**
     * @return dialogIsShow
     * @see #dialogIsShow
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
        // Showing only when not already visible keeps overlapping requests to one dialog.
        if (dialogIsShow && loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    @Override
    public void onParseDataRun(ExchangeBean result) {

    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        // The dialog closes only when getConnectCount() hits 0, so it remains while requests
        // overlap. Closing it fires the listener, which may call stop().
        if (dialogIsShow && loadingDialog != null && loadingDialog.isShowing() && exchangeBase.getConnectCount() == 0) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCancelLoad(String result) {
        // Applies the same dismissal condition when a load is cancelled.
        if (dialogIsShow && loadingDialog != null && loadingDialog.isShowing() && exchangeBase.getConnectCount() == 0) {
            loadingDialog.dismiss();
        }
    }
}
