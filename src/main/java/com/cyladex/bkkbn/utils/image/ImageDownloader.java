package com.cyladex.bkkbn.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image in the background and hands the bitmap to the listener on the main thread.
 */
public class ImageDownloader extends AsyncTask<Void, Void, Bitmap> {

    public static final int RESULT_FAILED = 0;
    public static final int RESULT_OK = 1;

    public interface OnImageFinishDownload {
        /**
         * @param bitmap the image, or null when the download or decoding failed
         * @param returnCode RESULT_OK or RESULT_FAILED
         */
        void onFinish(Bitmap bitmap, int returnCode);
    }

    private String url;
    private Context context;
    private OnImageFinishDownload listener;

    private int targetWidth = 0;
    private boolean resize = false;

    public ImageDownloader(String url, Context context, OnImageFinishDownload listener) {
        this.url = url;
        this.context = context;
        this.listener = listener;
    }

    /**
     * With resize true, the image is scaled to targetWidth pixels wide, keeping its proportions.
     */
    public void setSizeOption(int targetWidth, boolean resize) {
        this.targetWidth = targetWidth;
        this.resize = resize;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

            byte[] bytes;
            try (InputStream in = connection.getInputStream()) {
                bytes = readAll(in);
            }
            return decode(bytes);
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (listener != null) {
            listener.onFinish(bitmap, bitmap != null ? RESULT_OK : RESULT_FAILED);
        }
    }

    private Bitmap decode(byte[] bytes) {
        if (!resize || targetWidth <= 0) {
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        // Reads the size first, so a large image is decoded at a fraction of its size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= targetWidth) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (bitmap == null || bitmap.getWidth() == targetWidth) return bitmap;

        int targetHeight = Math.max(1, Math.round(bitmap.getHeight() * (targetWidth / (float) bitmap.getWidth())));
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
