package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

/**
 * Like BaseApi, but the reply is written to a file by a FileAsyncHttpResponseHandler and reported
 * through onFinishFileRequest.
 */
public abstract class BaseApiForFile {

    public enum AjaxType {
        GET, POST
    }

    protected Context context;

    /**
     * Path relative to ConstantValue.BASE_URL, with no leading slash.
     */
    protected String endpointApi;

    protected AjaxType ajaxType;

    protected RequestParams params = new RequestParams();

    protected FileAsyncHttpResponseHandler responseHandler;

    /**
     * Sent as "Authorization: Bearer <token>" when not null.
     */
    protected String token;

    public BaseApiForFile(Context context) {
        this.context = context;
    }

    protected void setAuth(String token) {
        this.token = token;
    }

    public abstract void onFinishFileRequest(boolean success, File file);

    public void executeAjax() {
        BaseApi.send(context, endpointApi, ajaxType == AjaxType.POST, params, token, responseHandler);
    }
}
