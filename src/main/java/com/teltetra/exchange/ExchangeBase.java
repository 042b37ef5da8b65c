/*
 * Runs a network request on a background thread for each accepted start call and reports back
 * through IExchangeListener on this Handler's thread. start finds a Context from the caller and
 * returns early if NETWORK_STATE says offline or the caller is not a listener; otherwise it posts
 * a what=1 message carrying a clone of the bean. handleMessage calls beforeThreadRun and starts
 * MyThread, which chooses the request method from requestType, stores the response in the bean,
 * calls onParseDataRun on the worker thread and posts what=3 back. The running flag, cleared by
 * stop, decides whether a result goes to onAfterUIRun or onCancelLoad.
 */
package com.teltetra.exchange;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.teltetra.WWBaseActivity;
import com.teltetra.WWBaseAppCompatActivity;
import com.teltetra.WWBaseFragment;
import com.teltetra.WWBaseFragmentActivity;
import com.teltetra.WWBaseTabActivity;
import com.teltetra.broadcast.NetworkBroadcastReceiver;
import com.teltetra.common.utils.NetWorkUtils;
import com.teltetra.common.utils.ToastUtils;
import com.teltetra.utils.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

/**
 * 网络请求基础类
 * 实现Handler
 *
 */
public class ExchangeBase extends Handler {
    private static final String TAG = "ExchangeBase";
    /**
     * Replaced on every accepted start and read when each callback fires, so all outstanding
     * requests report to the most recent caller.
     */
    IExchangeListener listener;
    private Context context;//网络状态检测需要context指向
    /**
     * The empty default matches none of "1" to "5", so MyThread sets status -1 unless
     * setRequestType is called first.
     */
    String requestType = "";//默认使用禁止方式请求数据
    /**
     * While null, the get and post requests use the overloads without extra parameters.
     */
    HashMap otherParameterMap;//其他方式请求的其他信息或者其他需要传递的参数
    /**
     * Incremented in start and decremented when a result message (what == 3) is handled, or when
     * a request stopped before its thread started is cancelled.
     */
    private int connectCount;//记录当前请求次数
    /**
     * One flag covers every request on this handler: stop cancels delivery for all of them, and
     * the next start sets it true again for all that are still pending.
     */
    private boolean running;//当前执行线程标志


    /**
     * Shown as a toast when start is refused because the network state is offline.
     */
    private String netPrompt = "当前网络不可用";

    /**
     * 开始请求网络
     *
     * @param u
     * @param eb
     */
    public void start(Object u, ExchangeBean eb) {
        //检测context网络状态
        Context context;
        // The Context is taken from the caller; for a fragment it is the hosting activity.
        if (u instanceof WWBaseActivity) {
            context = (WWBaseActivity) u;
        } else if (u instanceof WWBaseFragment) {
            context = ((WWBaseFragment) u).getActivity();
        } else if (u instanceof WWBaseFragmentActivity) {
            context = (WWBaseFragmentActivity) u;
        } else if (u instanceof WWBaseTabActivity) {
            context = (WWBaseTabActivity) u;
        } else if (u instanceof WWBaseAppCompatActivity) {
            context = (WWBaseAppCompatActivity) u;
        } else {
            // Other callers fall back to the context given through setContext, and with none
            // nothing is sent.
            context = this.context;
            if (context == null) {
                LogUtil.e(TAG, "error code:001");
                return;
            }
        }

        //检测网络状态
        if (NetworkBroadcastReceiver.NETWORK_STATE.equals(NetworkBroadcastReceiver.ACTION_NO_NETWORK)) {
            LogUtil.e(TAG, "error code:002");
            ToastUtils.showTextToast(context, netPrompt);
            return;
        }

        if (!(u instanceof IExchangeListener)) {
            LogUtil.e(TAG, "error code:003");
            return;
        }
        // The counter only rises once every check has passed, so refused calls never need a
        // matching decrement.
        running = true;
        connectCount++;
        listener = (IExchangeListener) u;//返回数据接收Activity
        eb.setContextObj(u);

        Message message = new Message();
        message.what = 1;
        // The worker fills the clone, so the caller's bean keeps its own status and callback
        // content. The clone is shallow, so fileMap and attachObject are still shared with it.
        message.obj = eb.clone();
        sendMessage(message);


    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        try {

            ExchangeBean eb = (ExchangeBean) msg.obj;
            switch (msg.what) {
                // Case 1 has no break and falls into case 2, so beforeThreadRun always runs before
                // the thread starts; a what=2 message would skip it.
                case 1:
                    //android主线程监听器,数据正在请求，这时可以提示请求数据
                    listener.beforeThreadRun();
                case 2:

                    //启动请求线程
                    if (this.running) {
                        new MyThread(eb).start();
                    } else {
                        // If stop was called before this message was handled, the thread never
                        // starts and the request no longer counts.
                        connectCount--;
                        listener.onCancelLoad(eb.getAction());

                    }

                    break;
                case 3:
                    // The count drops before running is checked, so a result lowers it whether it
                    // is delivered or cancelled.
                    connectCount--;
                    if (this.running) {
                        listener.onAfterUIRun(eb);
                    } else {
                        listener.onCancelLoad(eb.getAction());


                    }

                    break;

            }
        } catch (Exception e) {
            // An exception thrown by a listener callback is printed and dropped, so the Handler
            // keeps handling later messages.
            e.printStackTrace();
        }

    }

    /**
     * 设置网络状态检测所用的context
     *
     * @param context
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Inner class, so it reads requestType, otherParameterMap and listener from the enclosing
     * handler at run time, not their values when start was called.
     */
    public class MyThread extends Thread {
        private ExchangeBean bean;

        public MyThread(ExchangeBean bean) {
            this.bean = bean;
        }

        @Override
        public void run() {
            // The interrupt flag is checked once, before the request; an interrupt during the
            // request does not stop the result from being posted.
            if (!Thread.currentThread().isInterrupted()) {
                if (bean == null)
                    return;
                try {

                    if (requestType.equals("1")) {
                        //当使用Get方式请求服务器的时候
                        if (otherParameterMap == null) {
                            bean.setCallBackContent(NetWorkUtils.requestByGet(bean.getUrl()));
                        } else {
                            bean.setCallBackContent(NetWorkUtils.requestByGet(bean.getUrl(), otherParameterMap));
                        }
                    } else if (requestType.equals("2")) {
                        //当使用Post方式请求服务器的时候
                        if (otherParameterMap == null) {
                            bean.setCallBackContent(NetWorkUtils.requestByPost(bean.getUrl(), bean.getPostContent()));
                        } else {
                            bean.setCallBackContent(NetWorkUtils.requestByPost(bean.getUrl(), bean.getPostContent(), otherParameterMap));
                        }

                    } else if (requestType.equals("3")) {
                        //当使用URLConnection Post方式请求服务器的时候
                        bean.setCallBackContent(NetWorkUtils.requestURLConnectionPost(bean.getUrl(), bean.getPostContent()));

                    } else if (requestType.equals("4")) {
                        //当使用form表单方式请求服务器的时候
                        HashMap formMap = new HashMap();
                        // The form request sends the post content under the key "jsonStr",
                        // together with the bean's file map.
                        formMap.put("jsonStr", bean.getPostContent());
                        bean.setCallBackContent(NetWorkUtils.requestForm(bean.getUrl(), formMap, bean.getFileMap()));
                    } else if (requestType.equals("5")) {
                        //当使用https方式请求服务器的时候
                        bean.setCallBackContent(NetWorkUtils.requestHttps(bean.getUrl()));
                    } else {
                        //当请求方式出错的时候
                        bean.setStatus(-1);
                        LogUtil.e(TAG, "error code:004");
                    }
                } catch (SocketTimeoutException e) {
                    // On any failure callBackContent keeps its earlier value, which is "" for a
                    // new bean, and status is set to -1.
                    bean.setStatus(-1);
                    e.printStackTrace();
                } catch (IOException e) {
                    bean.setStatus(-1);
                    e.printStackTrace();
                } catch (Exception e) {
                    //数据请求出错
                    bean.setStatus(-1);
                    e.printStackTrace();
                }

                // Runs on the worker thread even after stop, because running is only checked on
                // the handler thread.
                listener.onParseDataRun(bean);

                Message message = new Message();
                message.what = 3;
                message.obj = bean;
                // Posting to the handler hands the filled bean back to the handler's thread for
                // case 3.
                ExchangeBase.this.sendMessage(message);
            }
        }
    }

    /**
     * 获取当前线程数量
     *
     * @return connectCount
     */
    public int getConnectCount() {
        // Requests started but not yet finished or cancelled by handleMessage.
        return connectCount;
    }

    /**
     * 设置请求方式
     * 1 get
     * 2 post
     * 3 URLConnection post
     * 4 form
     * 5 https
     *
     * @param requestType
     */
    public void setRequestType(String requestType) {
        if (requestType != null) {
            // A null argument is ignored and the previous type is kept.
            this.requestType = requestType;
        }
    }


    /**
     * 获取post或者get方式
     *
     * @return
     */
    public String getRequestType() {
        return requestType;
    }

    /**
     * 设置post或者get方式的额外参数
     *
     * @param otherParameterMap
     */
    public void setOtherParameterMap(HashMap otherParameterMap) {
        this.otherParameterMap = otherParameterMap;
    }


    /**
     * 设置no net提示
     *
     * @param netPrompt
     */
    public void setNetPrompt(String netPrompt) {
        this.netPrompt = netPrompt;
    }

    /**
     * 结束exchange
     */
    public void stop() {
        // Does not interrupt threads that are already running; their requests finish and the
        // results go to onCancelLoad.
        this.running = false;
    }


}
