/*
 * Prepares a POST request whose response is decoded to text and handed to onFinishRequest, with
 * true on success and false on failure. The constructor sets only the request method and the
 * response handler. endpointApi, params and auth are not set here, so their values at send time
 * come from elsewhere.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class ApiSync extends BaseApi {

    /**
     * TAG
     */
    final static String TAG = "ApiSync";

    /**
     * Raw content response data from Server
     */
    protected String rawContent;

    private String endpoint_delete = "ApiSync";
    private String endpoint_create = "ApiSync";
    private String endpoint_update = "ApiSync";


    /**
     * Constructor with Upload/Post Request configuration
     *
     * @param context {@link android.content.Context}
     */
    public ApiSync(Context context, String token) {
        super(context);
        ajaxType = AjaxType.POST;
        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                String response = null;
                if (responseBody != null) {
                    response = new String(responseBody);
                }
                onFinishRequest(false, response);
            }

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] responseBody) {
                try {
                    // A null body makes new String throw, so the catch reports failure with
                    // rawContent keeping its earlier value. If onFinishRequest itself throws, it
                    // is called a second time with false.
                    rawContent = new String(responseBody);
                    AppUtility.logD(TAG, "Result : " + rawContent);
                    onFinishRequest(true, rawContent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // onFailure
                    onFinishRequest(false, rawContent);
                }
            }
        };
    }

}
