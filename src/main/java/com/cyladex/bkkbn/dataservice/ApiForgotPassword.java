package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.cyladex.irfan.util.AppUtility;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Asks for a password reset with a POST to "user/forgotpassword". No auth token is set.
 */
public abstract class ApiForgotPassword extends BaseApi {

    final static String TAG = "ApiForgotPassword";

    public ApiForgotPassword(Context context, String email) {
        super(context);
        endpointApi = "user/forgotpassword";
        ajaxType = AjaxType.POST;
        params.put("email", email);

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int codeReturn, Header[] paramArrayOfHeader, byte[] paramArrayOfByte,
                                  Throwable paramThrowable) {
                onFinishRequest(false, paramArrayOfByte == null ? null : new String(paramArrayOfByte));
            }

            @Override
            public void onSuccess(int codeReturn, Header[] paramArrayOfHeader, byte[] paramArrayOfByte) {
                String rawContent = new String(paramArrayOfByte);
                AppUtility.logD(TAG, "Result : " + rawContent);
                onFinishRequest(true, rawContent);
            }
        };
    }
}
