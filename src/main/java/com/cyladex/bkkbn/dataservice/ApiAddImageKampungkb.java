/*
 * Uploads one image file by POST to locations/{kampungKbId}/images. The handler decodes the reply
 * bytes to a string and reports it to onFinishRequest with a success flag.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public abstract class ApiAddImageKampungkb extends BaseApi {
    final static String TAG = "ApiAddImageKampungkb";
    protected String rawContent;

    public ApiAddImageKampungkb(Context context, String tokenId, int kampungKbId, File uploadFile) {
        super(context);
        ajaxType = BaseApi.AjaxType.POST;

        endpointApi = "locations/" + kampungKbId + "/images";
        // setAuth runs only after the file is added, so a null or missing file leaves the request
        // with neither the image nor the token.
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
                    rawContent = new String(response);
                    AppUtility.logD(TAG, "Result : " + rawContent);
                    onFinishRequest(true, rawContent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when the body is null or when onFinishRequest itself throws. In the
                    // second case onFinishRequest is called again, now with false, and rawContent
                    // holds this reply; otherwise it holds an earlier reply or null.
                    onFinishRequest(false, rawContent);
                }
            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] response,
                                  Throwable arg) {

                // A local shadows the field, so failures never update rawContent.
                String rawContent = null;

                if (response != null) rawContent = new String(response);

                onFinishRequest(false, rawContent);

            }


        };
    }

}
