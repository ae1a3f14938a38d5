/*
 * Posts edited details of one location to locations/{kampungKbId}, sending every value as a string
 * field. The reply is passed to onFinishRequest with a success flag.
 */
package com.cyladex.bkkbn.dataservice;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cyladex.irfan.util.AppUtility;

import org.apache.http.Header;

public abstract class ApiEditKampungKb extends BaseApi {
    final static String TAG = "ApiEditKampungKb";
    protected String rawContent;

    /**
     * All values are sent as given, but several keys differ from the parameter names: chiefName
     * goes as chief_name, amountCitizen as population, participant as kb_participants and
     * maleParticipant as male_kb_participants.
     */
    public ApiEditKampungKb(Context context, String tokenId, String kampungKbId, String description,
                            String address, String chiefName, String kk, String amountCitizen,
                            String participant, String maleParticipant, String MKJP, String BKB,
                            String BKR, String BKL, String PIK_RM) {
        super(context);
        ajaxType = BaseApi.AjaxType.POST;

        // kampungKbId is a String joined unchanged, so "15" gives locations/15.
        endpointApi = "locations/" + kampungKbId;
        setAuth(tokenId);
        params.put("description", description);
        params.put("address", address);
        params.put("chief_name", chiefName);
        params.put("kk", kk);
        params.put("population", amountCitizen);
        params.put("kb_participants", participant);
        params.put("male_kb_participants", maleParticipant);
        params.put("MKJP", MKJP);
        params.put("BKB", BKB);
        params.put("BKR", BKR);
        params.put("BKL", BKL);
        params.put("PIK_RM", PIK_RM);

        responseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int codeReturn, Header[] headers, byte[] response) {
                try {

                    // A null body throws here, and the catch reports failure with rawContent,
                    // which keeps an earlier reply or null.
                    rawContent = new String(response);
                    AppUtility.logD(TAG, "Result : " + rawContent);
                    onFinishRequest(true, rawContent);

                } catch (Exception e) {
                    e.printStackTrace();
                    onFinishRequest(false, rawContent);
                }
            }

            @Override
            public void onFailure(int codeReturn, Header[] headers, byte[] response, Throwable arg) {
                // The local shadows the field, so failures leave rawContent unchanged.
                String rawContent = null;
                if (response != null) rawContent = new String(response);
                onFinishRequest(false, rawContent);
            }

        };
    }
}
