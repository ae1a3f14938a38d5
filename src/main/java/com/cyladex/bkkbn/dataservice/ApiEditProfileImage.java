/*
 * Posts one image file as image_file to users/{userId} and hands the reply body to onFinishRequest
 * with a success flag.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public abstract class ApiEditProfileImage extends BaseApi {
    final static String TAG = "ApiEditProfileImage";
    protected String rawContent;

    public ApiEditProfileImage(Context context, String tokenId, String userId, File uploadFile) {
        super(context);
        ajaxType = BaseApi.AjaxType.POST;

        endpointApi = "users/" + userId;
        // The auth token is set only after the file is added, so a null or missing file sends the
        // request with neither the image nor the token.
        if (uploadFile != null) {
            try {
                params.put("image_file", uploadFile);
                setAuth(tokenId);
            } catch (FileNotFoundException e) {
                AppUtility.logD(TAG, "Failed to find file");
            }
        }

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {
                try {

                    // A null body throws here. The catch reports failure with rawContent, which
                    // then holds an earlier reply or null.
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

                // A local shadows the field, so a failure leaves rawContent as it was.
                String rawContent = null;

                if (response != null) rawContent = new String(response);

                onFinishRequest(false, rawContent);

            }


        };
    }


}
