/*
 * Sets up a token-authenticated GET with no parameters. The handler passes the decoded body to
 * onFinishRequest, with true on success. It passes false when the library reports failure or when
 * the success branch throws.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import org.apache.http.Header;

/**
 * Fetches this month's task counts with a GET to task/summary. The reply is
 * {"data":{"start_date":..,"task_total":..,"task_summary":[..]}}.
 */
public abstract class ApiDashboardSummary extends BaseApi {
    final static String TAG = "ApiDashboardSummary";
    protected String rawContent;

    public ApiDashboardSummary(Context context, String token) {
        super(context);
        ajaxType = BaseApi.AjaxType.GET;
        endpointApi = "task/summary";
        setAuth(token);

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {
                try {

                    // Decoded with the default charset. A null body throws here and is reported as
                    // a failure.
                    rawContent = new String(response);
                    AppUtility.logD(TAG, "Result : " + rawContent);
                    // Inside the try, so if the subclass's onFinishRequest throws, it is called
                    // again with false.
                    onFinishRequest(true, rawContent);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFinishRequest(false, rawContent);
                }
            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] response, Throwable arg) {
                // This local shadows the field, and is null when the failure carries no body.
                String rawContent = null;
                if (response != null) rawContent = new String(response);
                onFinishRequest(false, rawContent);
            }
        };
    }
}
