/*
 * Posts to task/changestatustask to set a task's status_id along with an end value, always naming
 * evidences and status in the includes field. The short constructor sends only those fields. The
 * long one also sends address, description, target, result, next action and estimate_credit, with
 * no files or coordinates. The reply bytes become a string passed to onFinishRequest with a
 * success flag.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class ApiChangeStatusTask2 extends BaseApi {
    /**
     * Same tag string as ApiChangeStatusTask, so log lines from both classes appear under one tag.
     */
    final static String TAG = "ApiChangeStatusTask";
    protected String rawContent;

    public ApiChangeStatusTask2(Context context, String token, String id, int new_status_id, String end) {
        super(context);
        ajaxType = BaseApi.AjaxType.POST;
        endpointApi = "task/changestatustask";
        setAuth(token);
        params.put("status_id", String.valueOf(new_status_id));
        params.put("task_id", id);
        params.put("end", end);
        // One string with both names separated by a comma, not two repeated keys.
        params.put("includes","evidences,status");


        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {

                try {

                    // A null body throws NullPointerException here. The catch then reports failure
                    // with rawContent, which still holds an earlier reply or null.
                    rawContent = new String(response);
                    AppUtility.logD(TAG, "Result : " + rawContent);
                    onFinishRequest(true, rawContent);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFinishRequest(false, rawContent);
                }

            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] response,
                                  Throwable arg) {

                // The local shadows the field, so a failure leaves rawContent unchanged.
                String rawContent = null;

                if (response != null) rawContent = new String(response);

                onFinishRequest(false, rawContent);

            }


        };
    }

    public ApiChangeStatusTask2(Context context, String token, String id, int new_status_id,
                               String address, String description, String target, String hasil, String nextAction, String end, String estimate_credit) {
        super(context);
        ajaxType = BaseApi.AjaxType.POST;
        endpointApi = "task/changestatustask";
        params.put("status_id", String.valueOf(new_status_id));
        // Marks the body as repeatable so the client can resend it on a retry, though this
        // constructor sends only strings.
        params.setHttpEntityIsRepeatable(true);
        params.put("task_id", id);
        params.put("address", address);
        params.put("description", description);
        params.put("target", target);
        params.put("result", hasil);
        params.put("next_action", nextAction);
        params.put("end", end);
        // estimate_credit is passed through as given, with no number check here.
        params.put("estimate_credit", estimate_credit);
        params.put("includes","evidences,status");
        setAuth(token);

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {

                try {

                    rawContent = new String(response);
                    AppUtility.logD(TAG, "Result : " + rawContent);
                    onFinishRequest(true, rawContent);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFinishRequest(false, rawContent);
                }

            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] response,
                                  Throwable arg) {

                String rawContent = null;

                if (response != null) rawContent = new String(response);

                onFinishRequest(false, rawContent);

            }


        };
    }

}
