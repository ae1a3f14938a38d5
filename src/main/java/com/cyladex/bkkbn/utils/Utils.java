package com.cyladex.bkkbn.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small static helpers shared by the screens: hashing, toasts, dates, images and file types.
 */
public class Utils {

    /**
     * Lowercase hex MD5 of the text, as the login route expects the password.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Dismisses the dialog only while it shows, and not once the activity is finishing, when the
     * window may already be gone.
     */
    public static void dismissProgressDialog(Context context, ProgressDialog progressDialog) {
        if (progressDialog == null || !progressDialog.isShowing()) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        progressDialog.dismiss();
    }

    /**
     * True when any of the requested permissions was granted, as for the fine or coarse location
     * pair, where either one is enough.
     */
    public static boolean anyGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) return true;
        }
        return false;
    }

    public static void showToast(Context context, String message, boolean longDuration) {
        if (context == null) return;
        Toast.makeText(context, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss", the backend's date-time form.
     */
    public static String getCurrentDateAndTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Reads "status_code" of an error body and returns it as " (404)", leading space included.
     * A null body throws NullPointerException.
     */
    public static String getErrorCode(String body) throws JSONException {
        JSONObject jsonObject = new JSONObject(body);
        return " (" + jsonObject.getInt("status_code") + ")";
    }

    /**
     * The "HH:mm" part of "yyyy-MM-dd HH:mm:ss". Null (an open end) gives "...".
     */
    public static String splitTimeString(String dateTime) {
        if (dateTime == null) return "...";
        String[] parts = dateTime.trim().split("\\s+");
        String time = parts.length > 1 ? parts[1] : parts[0];
        return time.length() >= 5 ? time.substring(0, 5) : time;
    }

    /**
     * The date part of "yyyy-MM-dd[ HH:mm:ss]" for display, e.g. "17 Desember 2026".
     */
    public static String splitDateString(String dateTime) throws ParseException {
        if (dateTime == null) throw new ParseException("No date", 0);
        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateTime.trim());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH) + " "
                + TimeUtil.stringToMonth(String.valueOf(calendar.get(Calendar.MONTH) + 1)) + " "
                + calendar.get(Calendar.YEAR);
    }

    /**
     * Base64 (DEFAULT flags) of the bitmap compressed as JPEG.
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Groups a MIME type into "word", "excel", "powerpoint", "pdf", "image", "video" or "other".
     * Never null.
     */
    public static String getTypeFromMime(String mime) {
        if (mime == null) return "other";
        String m = mime.toLowerCase(Locale.US);
        if (m.contains("msword") || m.contains("wordprocessingml") || m.contains("opendocument.text")) {
            return "word";
        } else if (m.contains("ms-excel") || m.contains("spreadsheetml") || m.contains("opendocument.spreadsheet")
                || m.equals("text/csv")) {
            return "excel";
        } else if (m.contains("ms-powerpoint") || m.contains("presentationml") || m.contains("opendocument.presentation")) {
            return "powerpoint";
        } else if (m.equals("application/pdf")) {
            return "pdf";
        } else if (m.startsWith("image/")) {
            return "image";
        } else if (m.startsWith("video/")) {
            return "video";
        }
        return "other";
    }

    /**
     * MIME type from the extension of a path or URL, or null when unknown.
     */
    public static String getMimeType(String pathOrUrl) {
        if (pathOrUrl == null) return null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(pathOrUrl);
        if ((extension == null || extension.isEmpty()) && pathOrUrl.lastIndexOf('.') >= 0) {
            // getFileExtensionFromUrl gives "" for names with spaces and other characters.
            extension = pathOrUrl.substring(pathOrUrl.lastIndexOf('.') + 1);
        }
        if (extension == null || extension.isEmpty()) return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
    }

    /**
     * The "MM" of "yyyy-MM-dd".
     */
    public static String takeNumberOfMonth(String date) {
        return date.substring(5, 7);
    }

    /**
     * Diagonal of the screen in inches.
     */
    public static double screenInch(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }

    /**
     * A short text with the free space of the external storage, in MB.
     */
    public static String checkStorage() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long freeMb = statFs.getAvailableBytes() / (1024 * 1024);
        return "Sisa penyimpanan: " + freeMb + " MB";
    }

    /**
     * A DatePickerDialog with a title of the caller's choice.
     */
    public static class CustomDatePickerDialog extends DatePickerDialog {

        public CustomDatePickerDialog(Context context, OnDateSetListener listener, int year, int month,
                                      int dayOfMonth, String title) {
            super(context, listener, year, month, dayOfMonth);
            setTitle(title);
        }
    }

    /**
     * A TimePickerDialog with a title of the caller's choice.
     */
    public static class CustomTimePickerDialog extends TimePickerDialog {

        public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute,
                                      boolean is24HourView, String title) {
            super(context, listener, hourOfDay, minute, is24HourView);
            setTitle(title);
        }
    }
}
