package com.teltetra.exchange;

/**
 * 网络请求类调用方法接口
 *
 */
public interface IExchangeListener {

    /**
     * 线程执行前UI线程执行函数
     * 这时可以做等待框的展示，或者其他启动等待动画的函数
     * 会在start函数执行单位时间之后执行
     * 所以想要初始化界面，应该放在线程之外
     */
    public void beforeThreadRun();

    /**
     * 线程内容函数
     * 此时URL请求已完成，在请求线程中执行
     *
     * @param bean
     */
    public void onParseDataRun(ExchangeBean bean);

    /**
     * 线程后的主UI线程执行函数
     * 此时已经完成URL请求
     * 可以结束等待动画
     *
     * @param bean
     */
    public void onAfterUIRun(ExchangeBean bean);

    /**
     * 取消线程执行函数
     *
     * @param action
     */
    public void onCancelLoad(String action);
}
