/*
 * Posts to locations/{idKampungKb}/images/{idImageGallery}/delete with no body fields, only the
 * auth token, and hands the reply to onFinishRequest.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class ApiDeleteImageKampungKb extends BaseApi {
    final static String TAG = "ApiDeleteImageKampungKb";
    protected String rawContent;

    public ApiDeleteImageKampungKb(Context context, String token, int idKampungKb, int idImageGallery) {
        super(context);
        ajaxType = BaseApi.AjaxType.POST;
        // Both ids are int, so 12 and 7 give locations/12/images/7/delete.
        endpointApi = "locations/" + idKampungKb + "/images/" + idImageGallery + "/delete";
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
                    // A decoding error is still reported as success, with null content, so the
                    // caller must accept null on a true result.
                    onFinishRequest(true, null);
                }
            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] response, Throwable arg) {
                // A local shadows the field; the raw body, or null when there is none, goes to the
                // caller.
                String rawContent = null;
                if (response != null) rawContent = new String(response);
                onFinishRequest(false, rawContent);
            }
        };

    }
}
