/*
 * The constructor chooses POST and the endpoint, passes the token to setAuth, and puts eleven form
 * fields into params. It then installs a handler that turns the response body into text and hands
 * it to the subclass's onFinishRequest. Callers subclass it, implement onFinishRequest and start
 * the request with executeAjax, as ForgotPassActivity does with ApiForgotPassword.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import org.apache.http.Header;

/**
 * Creates a task with a POST to task/createtask. end may be null and is then not sent. The reply is
 * {"data":task} with the id the server assigned.
 */
public abstract class ApiCreateTask extends BaseApi {
    final static String TAG = "ApiCreateTask";
    protected String rawContent;

    public ApiCreateTask(Context context, String token, String statusId, String name, String address,
                         String description, String latitude, String longitude, String target,
                         String start, String end, String typeId, String estimateCredit) {
        super(context);
        ajaxType = BaseApi.AjaxType.POST;
        endpointApi = "task/createtask";
        setAuth(token);
        params.put("status_id", statusId);
        params.put("name", name);
        params.put("address", address);
        params.put("description", description);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("target", target);
        params.put("start", start);
        params.put("end", end);
        params.put("type_id", typeId);
        params.put("estimate_credit", estimateCredit);

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {
                try {

                    // The body is decoded with the platform's default charset.
                    rawContent = new String(response);
                    AppUtility.logD(TAG, "Result : " + rawContent);
                    // The call sits inside the try, so an exception thrown by the subclass's
                    // onFinishRequest is caught. onFinishRequest then runs a second time with
                    // false.
                    onFinishRequest(true, rawContent);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFinishRequest(false, rawContent);
                }
            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] response, Throwable arg) {
                // This local shadows the field, so a failure leaves the field unchanged. The value
                // is null when there is no body, such as on a network error.
                String rawContent = null;
                if (response != null) rawContent = new String(response);
                onFinishRequest(false, rawContent);
            }
        };
    }
}
