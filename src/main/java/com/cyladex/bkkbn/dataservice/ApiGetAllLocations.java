/*
 * Fetches all locations with a GET to location/listlocation, passing sort, and hands the reply
 * body to onFinishRequest.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class ApiGetAllLocations extends BaseApi {
    final static String TAG = "ApiGetAllLocations";
    protected String rawContent;

    public ApiGetAllLocations(Context context, String token, String sort) {
        super(context);
        endpointApi = "location/listlocation";
        ajaxType = BaseApi.AjaxType.GET;
        setAuth(token);
        // Uses put rather than add. With a single value for sort, the two behave the same here.
        params.put("sort", sort);

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {
                try {

                    rawContent = new String(response);
                    AppUtility.logD(TAG,"Result : "+rawContent);

                    onFinishRequest(true, rawContent);

                } catch (Exception e) {
                    e.printStackTrace();
                    // Even when decoding throws, the result is reported as success, with
                    // rawContent holding an earlier reply or null. Callers must therefore handle a
                    // null body on a true result.
                    onFinishRequest(true, rawContent);
                }
            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] response, Throwable arg) {
                // A local shadows the field, so failures leave rawContent unchanged.
                String rawContent = null;
                if (response != null) rawContent = new String(response);
                onFinishRequest(false, rawContent);
            }
        };
    }
}
