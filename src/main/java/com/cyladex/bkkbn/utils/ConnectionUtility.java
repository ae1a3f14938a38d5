/*
 * Measures download bandwidth with Facebook's network connection-class library:
 * checkNetworkQuality samples while OkHttp fetches a test image asynchronously, and
 * ConnectionClassManager rates the result for any registered listener. One shared instance comes
 * from getInstance through a lazily loaded holder class. registerListener must be called before
 * unregisterListener, which removes the stored listener.
 */
package com.cyladex.bkkbn.utils;

import android.util.Log;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ConnectionUtility {

    private static final String TAG = ConnectionUtility.class.getSimpleName();
    private final OkHttpClient client = new OkHttpClient();
    private ConnectionQuality mConnectionClass = ConnectionQuality.UNKNOWN;

    private ConnectionClassManager.ConnectionClassStateChangeListener mListener;

    private ConnectionClassManager mConnectionClassManager;
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    /**
     * Counts failed attempts across every call on this instance; retries stop once it reaches 10.
     */
    private int mTries = 0;

    public static ConnectionUtility getInstance() {
        return ConnectionUtilityHolder.instance;
    }

    /**
     * The holder class is loaded, and the instance built, only on the first getInstance call.
     */
    private static class ConnectionUtilityHolder {
        public static final ConnectionUtility instance = new ConnectionUtility();
    }


    public ConnectionUtility() {
        // setting SingleTon
        mConnectionClassManager = ConnectionClassManager.getInstance();
        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();

    }

    public void checkNetworkQuality() {
        Request request = new Request.Builder()
                .url("http://files.example/test100k.jpg")
                .build();

        // Sampling starts before the request is enqueued so the whole download is measured; both
        // callback paths stop it.
        mDeviceBandwidthSampler.startSampling();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();

                mDeviceBandwidthSampler.stopSampling();
                // Retries only while mConnectionClass is still UNKNOWN and fewer than 10 retries
                // have run, e.g. with mTries at 9 one more attempt is made, at 10 it gives up.
                if( mConnectionClass == ConnectionQuality.UNKNOWN && mTries < 10  ) {
                    mTries++;
                    ConnectionUtility.this.checkNetworkQuality();
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is read whole, which also closes it, so the sampler measures the
                // download. Sampling stops before a failed status is reported.
                response.body().bytes();
                mDeviceBandwidthSampler.stopSampling();
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                Log.d(TAG, mConnectionClassManager.getCurrentBandwidthQuality().toString());
            }
        });
    }

    public void registerListener(ConnectionClassManager.ConnectionClassStateChangeListener  pListener)
    {
        mListener = pListener;
        mConnectionClassManager.register(mListener);
    }

    public void unregisterListener()
    {
        // Only the listener from the latest registerListener call is removed; a listener replaced
        // there earlier stays registered with the manager.
        mConnectionClassManager.remove(mListener);
    }


}
