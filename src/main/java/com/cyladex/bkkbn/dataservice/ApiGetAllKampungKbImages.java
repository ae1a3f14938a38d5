/*
 * Fetches the image list of one location with a GET to locations/{idKampungKb}/images, the same
 * path the image upload posts to. The reply body is handed to onFinishRequest.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class ApiGetAllKampungKbImages extends BaseApi {
    final static String TAG = "ApiGetAllKampungKbImages";
    protected String rawContent;

    public ApiGetAllKampungKbImages(Context context, String token, String idKampungKb) {
        super(context);
        // idKampungKb is a String joined unchanged, so "8" gives locations/8/images.
        endpointApi = "locations/"+idKampungKb+"/images";
        ajaxType = BaseApi.AjaxType.GET;
        setAuth(token);

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {
                try {
                    // A null body throws here. The catch reports failure with rawContent, which
                    // keeps an earlier reply or null.
                    rawContent = new String(response);
                    AppUtility.logD(TAG,"Result : "+rawContent);
                    onFinishRequest(true, rawContent);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFinishRequest(false, rawContent);
                }
            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] response, Throwable arg) {
                // The local shadows the field, so a failure never updates rawContent.
                String rawContent = null;
                if (response != null) rawContent = new String(response);
                onFinishRequest(false, rawContent);
            }
        };
    }
}
