package com.teltetra.fg;

/**
 * Activity与Fragment之间的回调接口
 */
public interface ICallListener {

    /**
     * 回调函数
     *
     * @param action
     * @param data
     */
    void call(int action, Object data);
}
