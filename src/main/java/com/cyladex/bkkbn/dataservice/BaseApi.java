package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.cyladex.bkkbn.utils.ConstantValue;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * Base of every Api class. A subclass sets endpointApi, ajaxType, params, the token (setAuth) and
 * responseHandler in its constructor; executeAjax then sends the request to
 * ConstantValue.BASE_URL + endpointApi. The handler reports back through onFinishRequest, on the
 * thread that built it.
 */
public abstract class BaseApi {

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

    protected AsyncHttpResponseHandler responseHandler;

    /**
     * Sent as "Authorization: Bearer <token>" when not null.
     */
    protected String token;

    public BaseApi(Context context) {
        this.context = context;
    }

    protected void setAuth(String token) {
        this.token = token;
    }

    public abstract void onFinishRequest(boolean success, String returnItem);

    public void executeAjax() {
        send(context, endpointApi, ajaxType == AjaxType.POST, params, token, responseHandler);
    }

    /**
     * Sends one request with a new client, as a POST when post is true and as a GET otherwise.
     * Also used by BaseApiForFile.
     */
    static void send(Context context, String endpointApi, boolean post, RequestParams params,
                     String token, ResponseHandlerInterface handler) {
        AsyncHttpClient client = new AsyncHttpClient();
        if (token != null) {
            client.addHeader("Authorization", "Bearer " + token);
        }
        String url = ConstantValue.BASE_URL + endpointApi;
        if (post) {
            client.post(context, url, params, handler);
        } else {
            client.get(context, url, params, handler);
        }
    }
}
