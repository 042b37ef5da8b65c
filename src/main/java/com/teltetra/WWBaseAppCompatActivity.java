/*
 * AppCompat variant of the base screen: each instance owns one ExchangeBase, created in onCreate,
 * and a loading dialog driven by that object's callbacks. beforeThreadRun shows the dialog.
 * onAfterUIRun and onCancelLoad hide it only once getConnectCount() returns 0. onPause and the
 * dialog's dismiss listener can each call stop() on the shared exchangeBase, controlled by
 * autoStop and dialogDismissAutoStop.
 */
package com.teltetra;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.teltetra.exchange.ExchangeBase;
import com.teltetra.exchange.ExchangeBean;
import com.teltetra.exchange.IExchangeListener;

public class WWBaseAppCompatActivity extends AppCompatActivity implements IExchangeListener {
    /**
     * Null until onCreate runs. The dismiss listener and every callback below dereference it.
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
        // With the default true, requests are stopped every time the activity pauses, for example
        // when another activity covers it.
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
        // Passing null throws at the next line. The new listener replaces any dismiss listener
        // already on the dialog.
        this.loadingDialog = loadingDialog;
        this.loadingDialog.setOnDismissListener(new WWBaseAppCompatActivityDismissListener(this));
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
        // Calls show() only when the dialog is not already showing, so overlapping requests do not
        // stack dialogs.
        if (dialogIsShow && loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }

    @Override
    public void onParseDataRun(ExchangeBean result) {

    }

    @Override
    public void onAfterUIRun(ExchangeBean result) {
        // The dialog closes only when getConnectCount() is 0, so it stays up until the last
        // overlapping request finishes. Closing it triggers the dismiss listener, which may call
        // stop().
        if (dialogIsShow && loadingDialog != null && loadingDialog.isShowing() && exchangeBase.getConnectCount() == 0) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCancelLoad(String result) {
        // Uses the same condition as onAfterUIRun, here for a cancelled load.
        if (dialogIsShow && loadingDialog != null && loadingDialog.isShowing() && exchangeBase.getConnectCount() == 0) {
            loadingDialog.dismiss();
        }
    }

}
