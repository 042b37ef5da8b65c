/*
 * Carries one request's inputs (action, url, post content, file map, caller object) and, once the
 * worker has run, its outputs (status and callback content) between ExchangeBase, its worker
 * thread and the listener. Fields start as empty strings with status 0, and the constructors chain
 * through the no-argument one, so each new bean gets an empty fileMap. clone is the shallow
 * Object.clone, so a copy shares fileMap, contextObj, attachObject and parseBeanClass with the
 * original.
 */
package com.teltetra.exchange;

import java.util.HashMap;

/**
 * 网络请求Bean
 *
 */

public class ExchangeBean implements Cloneable{
    //请求传入参数
    private Object contextObj;//请求Activity上下文
    private Object attachObject = "";//请求之后保留参数
    private String action = "";//请求标志
    private String url = "";//请求URL

    private String postContent = "";//需要post的数据
    private HashMap fileMap;//上传文件
    /**
     * 0 for a new bean; ExchangeBase sets it to -1 when a request fails or requestType is unknown.
     */
    private int status = 0;//net错误码
    private String callBackContent = "";//返回数据
    /**
     * Defaults to an empty string, not null.
     */
    private Object parseBeanClass = "";//自定义解析bean数据

    public ExchangeBean() {
        fileMap = new HashMap();
    }

    public ExchangeBean(String action, String url) {
        // Chaining to this() is what creates the empty fileMap, so the request constructors never
        // leave it null.
        this();
        this.action = action;
        this.url = url;
    }

    public ExchangeBean(String action, String url, String post) {
        this(action, url);
        this.postContent = post;
    }


    public Object getContextObj() {
        return contextObj;
    }

    public void setContextObj(Object contextObj) {
        this.contextObj = contextObj;
    }


    public Object getAttachObject() {
        return attachObject;
    }

    public void setAttachObject(Object attachObject) {
        this.attachObject = attachObject;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public HashMap getFileMap() {
        return fileMap;
    }

    public void setFileMap(HashMap fileMap) {
        this.fileMap = fileMap;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCallBackContent() {
        return callBackContent;
    }

    public void setCallBackContent(String callBackContent) {
        this.callBackContent = callBackContent;
    }

    public Object getParseBeanClass() {
        return parseBeanClass;
    }

    public void setParseBeanClass(Object parseBeanClass) {
        this.parseBeanClass = parseBeanClass;
    }


    @Override
    public Object clone() {
        ExchangeBean cloneBean = null;
        try {
            // Object.clone only throws when a class does not implement Cloneable, and this class
            // does, so the catch branch and its null result are not reached.
            cloneBean = (ExchangeBean)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return cloneBean;
    }
}
