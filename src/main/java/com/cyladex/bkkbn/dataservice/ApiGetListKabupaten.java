/*
 * Sets up a GET whose only parameter is the province id. The handler converts the body to a
 * string, logs it and hands it to the subclass's onFinishRequest. A failure carries the body text
 * if there is one, and null otherwise.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import org.apache.http.Header;

/**
 * Lists the kabupaten of one province with a GET to area/listkabupaten. It needs no token. The
 * reply is {"data":[{"id":..,"name":..}]}.
 */
public abstract class ApiGetListKabupaten extends BaseApi {
    final static String TAG = "ApiGetListKabupaten";
    protected String rawContent;

    public ApiGetListKabupaten(Context context, String provinceId) {
        super(context);
        ajaxType = BaseApi.AjaxType.GET;
        endpointApi = "area/listkabupaten";
        // The id travels as a string, so a caller holding a numeric id must convert it first.
        params.put("province_id", provinceId);

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {
                try {

                    // Default-charset decoding. A null body throws and turns into a failure call.
                    rawContent = new String(response);
                    AppUtility.logD(TAG, "Result : " + rawContent);
                    // Inside the try: if onFinishRequest throws, it runs again with false.
                    onFinishRequest(true, rawContent);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFinishRequest(false, rawContent);
                }
            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] response, Throwable arg) {
                // Shadows the field, so the field keeps its old value after a failure.
                String rawContent = null;
                if (response != null) rawContent = new String(response);
                onFinishRequest(false, rawContent);
            }
        };
    }
}
