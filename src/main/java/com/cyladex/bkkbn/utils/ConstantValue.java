/*
 * Holds app-wide constants, SharedPreferences keys and in-memory caches backed by
 * SharedPreferences. Task lists are kept twice, as Gson JSON under a private key and in a static
 * field. The save methods write both, the get methods return the field and parse storage only when
 * it is null, and refreshTaskChanged always rereads storage. getTypeKegiatan lazily loads the
 * activity-type object the same way, but this class only reads that key.
 */
package com.cyladex.bkkbn.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.cyladex.bkkbn.model.ModelTaskAll;
import com.cyladex.bkkbn.model.ModelTypeKegiatanAll;
import com.cyladex.irfan.util.AppUtility;

public class ConstantValue {

    // Backend
    public static String BASE_URL = "https://backend.example/api/";


    // SharedPreferences
    public static String ID_ID = "ID_ID";
    public static String EMAIL_ID = "EMAIL_ID";
    public static String USERNAME_ID = "USERNAME_ID";
    public static String TOKEN_ID = "TOKEN_ID";
    public static String NAME_ID = "NAME_ID";
    public static String NIK_ID = "NIK_ID";
    public static String JOB_ID = "JOB_ID";
    public static String PHONE_ID = "PHONE_ID";
    public static String IMAGE_ID = "IMAGE_ID";
    public static String PROVINCE_ID = "PROVINCE_ID";
    public static String KABUPATEN_ID = "KABUPATEN_ID";
    public static String TASK_SUMMARY = "TASK_SUMMARY";
    public static String CACHE_AK_STATUS = "CACHE_AK_STATUS";
    public static String CACHE_AK_OBJECT = "CACHE_AK_OBJECT";
    public static String CACHE_TASK = "CACHE_TASK";
    public static String CACHE_TASK_DOCUMENT = "CACHE_TASK_DOCUMENT";
    public static String CACHE_DASHBOARD_TASK = "CACHE_DASHBOARD_TASK";
    public static String CACHE_NEWS = "CACHE_NEWS";
    public static String CACHE_DOCUMENT = "CACHE_DOCUMENT";
    public static String CACHE_LIST_PROVINCE = "CACHE_LIST_PROVINCE";
    public static String CACHE_URI_PATH_IMAGE = "CACHE_URI_PATH_IMAGE";
    public static String ALARM_TYPE_MULAI = "alarmMulai";
    public static String ALARM_TYPE_SELESAI = "alarmSelesai";
    public static String CURRENT_TYPE_KEGIATAN = "CURRENT_TYPE_KEGIATAN";
    public static String PREF_DOWNLOAD_ID = "PREF_DOWNLOAD_ID";
    public static String ENCODED_STRING_BITMAP = "ENCODED_STRING_BITMAP";
    /**
     * If read as milliseconds, as INTERVAL60MIN's 3600000 = 60 × 60 × 1000 suggests, this is
     * 300000 / 60000 = 5 minutes.
     */
    public static long INTERVAL = 300000;
    public static long INTERVAL60MIN = 3600000;


    // Login
    public static int FLAG_LOGIN_USERNAME = 1;
    public static int FLAG_LOGIN_EMAIL = 2;

    // Request Code
    public static int REQUEST_CODE_TRIGGER_FROM_ADDKEGIATAN = 9998;
    public static int REQUEST_CODE_TRIGGER_FROM_DETAILKEGIATAN = 9997;

    // Flag Changed
    public static int FLAG_CHANGED = 1;
    public static int FLAG_CHANGED_LOCAL = 2;
    public static int FLAG_UNCHANGED = 3;

    // Dummy Id
    public static int DUMMY_ID_START = 9876;

    /**
     * Public and cached by getTypeKegiatan; once set, later changes to the stored JSON are not
     * seen until this field is set back to null.
     */
    public static ModelTypeKegiatanAll TYPE_KEGIATAN;

    // Draft
    public static String CACHE_DRAFT = "CACHE_DRAFT";

    // Cache task
    private static String LIST_KEGIATAN_SERVER = "LIST_KEGIATAN_SERVER";
    private static String LIST_KEGIATAN_CHANGED = "LIST_KEGIATAN_CHANGED";

    /**
     * Memory copies of the two stored lists, set by saveTaskServer and saveTaskChanged and filled
     * lazily by the getters.
     */
    private static ModelTaskAll TASK_SERVER, TASK_CHANGED;


    // Category Document
    public static final String KATEGORI = "Kategori";
    public static final String VALUE = "Value";

    /**
     * Builds per-id keys by appending the suffix to the id, e.g. id "42" gives "42TASK_SUMMARY",
     * so each id's cache is kept apart.
     */
    public static String UNIQUE_TASK_SUMMARY(String id){
        return id+TASK_SUMMARY;
    }
    public static String UNIQUE_CACHE_TASK(String id){
        return id+CACHE_TASK;
    }
    public static String UNIQUE_CACHE_NEWS(String id){
        return id+CACHE_NEWS;
    }
    public static String UNIQUE_CACHE_DOCUMENT(String id){
        return id+CACHE_DOCUMENT;
    }

    /**
     * Any exception while reading or parsing is swallowed and leaves the field unchanged, so the
     * result is null when nothing usable is stored.
     */
    public static ModelTypeKegiatanAll getTypeKegiatan(Context  context){
        try {
            if(TYPE_KEGIATAN == null){
                String jsonString =  SharedPreferenceManager.getString(context,CURRENT_TYPE_KEGIATAN);
                if(jsonString != null) {
                    Gson gson = new Gson();
                    TYPE_KEGIATAN = gson.fromJson(jsonString, ModelTypeKegiatanAll.class);
                }
            }

        } catch (Exception err){

        }

        return TYPE_KEGIATAN;
    }

    /**
     * Writes storage and memory together so a later getChangedTask returns this same object
     * without parsing; null is stored as the JSON text "null", which reads back as null.
     */
    public static void saveTaskChanged(ModelTaskAll data,Context context){
        Gson gson = new Gson();
        SharedPreferenceManager.saveString(context,LIST_KEGIATAN_CHANGED,gson.toJson(data));
        TASK_CHANGED = data;
        if(TASK_CHANGED == null)
            AppUtility.logD("TaskChange","Save TaskChange null");
        else
            AppUtility.logD("TaskChange","Save TaskChange size : "+TASK_CHANGED.getAllTask().size());
    }

    /**
     * Same write-both pattern as saveTaskChanged, without the log.
     */
    public static void saveTaskServer(ModelTaskAll data,Context context){
        Gson gson = new Gson();
        SharedPreferenceManager.saveString(context,LIST_KEGIATAN_SERVER,gson.toJson(data));
        TASK_SERVER = data;
    }
    public static ModelTaskAll getServerTask(Context context){
        // On a cache miss storage is parsed; with nothing stored or with bad JSON the catch logs
        // and null is returned, so callers must handle null.
        if(TASK_SERVER == null) {
            AppUtility.logD("TaskServer","Get TaskServer null");
            try {
                String jsonString =  SharedPreferenceManager.getString(context,LIST_KEGIATAN_SERVER);
                if(jsonString != null) {
                    Gson gson = new Gson();
                    TASK_SERVER = gson.fromJson(jsonString, ModelTaskAll.class);
                }
                AppUtility.logD("TaskServer","Get TaskServer size : "+TASK_SERVER.getAllTask().size());
            } catch (Exception err){
                AppUtility.logD("TaskServer","Get TaskServer exception");
            }

        } else {
            AppUtility.logD("TaskServer","Get TaskServer size : "+ TASK_SERVER.getAllTask().size());
        }

        return TASK_SERVER;

    }

    public static ModelTaskAll getChangedTask(Context context){
        // Same lazy load as getServerTask, for the changed-task list.
        if(TASK_CHANGED == null) {
            AppUtility.logD("TaskChange","Get TaskChange null");
            try {
                String jsonString =  SharedPreferenceManager.getString(context,LIST_KEGIATAN_CHANGED);
                if(jsonString != null) {
                    Gson gson = new Gson();
                    TASK_CHANGED = gson.fromJson(jsonString, ModelTaskAll.class);
                }
                AppUtility.logD("TaskChange","Get TaskChange size : "+TASK_CHANGED.getAllTask().size());
            } catch (Exception err){
                AppUtility.logD("TaskChange","Get TaskChange exception");
            }

        } else {
            AppUtility.logD("TaskChange","Get TaskChange size : "+ TASK_CHANGED.getAllTask().size());
        }

        return TASK_CHANGED;

    }

    /**
     * Always parses storage afresh and neither reads nor updates TASK_CHANGED, so each call
     * returns a new object, or null when nothing is stored or parsing fails.
     */
    public static ModelTaskAll refreshTaskChanged(Context context){
        try {

            String jsonString =  SharedPreferenceManager.getString(context,LIST_KEGIATAN_CHANGED);
            if(jsonString != null) {
                Gson gson = new Gson();
                return gson.fromJson(jsonString, ModelTaskAll.class);
            }

        } catch (Exception err){

        }
        return null;

    }
}
