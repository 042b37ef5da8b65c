/*
 * Base activity that gives each instance its own ExchangeBase and uses that object's callbacks to
 * show and hide an optional loading dialog. onCreate builds exchangeBase. beforeThreadRun shows
 * the dialog. onAfterUIRun and onCancelLoad hide it once getConnectCount() returns 0. Both onPause
 * and the dialog's dismiss listener can call stop() on that same exchangeBase, depending on the
 * flags below.
 */
package com.teltetra;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.teltetra.exchange.ExchangeBase;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.exchange.IExchangeListener;

public class WWBaseActivity extends Activity implements IExchangeListener {
    /**
     * Assigned only in onCreate, so it stays null until super.onCreate has run in a subclass.
     * WWBaseActivityDismissListener reads it directly.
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
        // onPause runs whenever the activity leaves the foreground, including when another
        // activity opens over it. Set autoStop to false to keep requests running then.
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
     * 设置loading dialog,自动为其添加dissmiss监听器
     */
    public void setLoadingDialog(Dialog loadingDialog) {
        // The argument must not be null, because the next line calls a method on it. Any dismiss
        // listener set on the dialog earlier is replaced.
        this.loadingDialog = loadingDialog;
        this.loadingDialog.setOnDismissListener(new WWBaseActivityDismissListener(this));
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
        // The isShowing() check means overlapping requests that each reach this callback still end
        // up with a single visible dialog.
        if (dialogIsShow && loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    @Override
    public void onParseDataRun(ExchangeBean result) {

    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        // Waiting for getConnectCount() to reach 0 keeps the dialog up until the last overlapping
        // request finishes. Dismissing also fires the dismiss listener, which calls stop() when
        // dialogDismissAutoStop is true.
        if (dialogIsShow && loadingDialog != null && loadingDialog.isShowing() && exchangeBase.getConnectCount() == 0) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCancelLoad(String result) {
        // Applies the same dismissal rule as onAfterUIRun when a load is cancelled.
        if (dialogIsShow && loadingDialog != null && loadingDialog.isShowing() && exchangeBase.getConnectCount() == 0) {
            loadingDialog.dismiss();
        }
    }
}
