/*
 * The constructor selects POST, the endpoint and one email field, then installs a handler. The
 * handler forwards the body text, or null, to the subclass's onFinishRequest.
 */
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
            public void onFailure(int codeReturn, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                // A failure with no body reports null, which ForgotPassActivity replaces with its
                // own fallback message.
                onFinishRequest(false, responseBody == null ? null : new String(responseBody));
            }

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] responseBody) {
                // This path has no null check and no try, unlike the failure path. A null body, or
                // an exception from onFinishRequest, therefore escapes to the HTTP library instead
                // of becoming a failure call.
                String rawContent = new String(responseBody);
                AppUtility.logD(TAG, "Result : " + rawContent);
                onFinishRequest(true, rawContent);
            }
        };
    }
}
