/*
 * Loads the activity draft saved as JSON under ConstantValue.CACHE_DRAFT and checks that a draft
 * has its required name.
 */
package com.cyladex.bkkbn.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyladex.bkkbn.model.ModelDraft;
import com.cyladex.bkkbn.model.ModelDraftUser;

import org.json.JSONException;
import org.json.JSONObject;

public class DraftHelper {

    /**
     * Last loaded draft, starting as an empty ModelDraftUser; it is returned unchanged when
     * storage is empty or holds text JSONObject rejects.
     */
    private static ModelDraftUser draft_kegiatan= new ModelDraftUser();

    public static ModelDraftUser getDraft_kegiatan(Context context) {

        String tempDraft = SharedPreferenceManager.getString(context,ConstantValue.CACHE_DRAFT);
        if (tempDraft != null && !tempDraft.equals("")) {
            try {
                // Parsing into JSONObject first rejects text that is not a JSON object, throwing
                // JSONException before Gson sees it.
                JSONObject jsonObject = new JSONObject(tempDraft);
                GsonBuilder gsonBuilder = new GsonBuilder();
                Gson gson = gsonBuilder.create();
                draft_kegiatan = gson.fromJson(jsonObject.toString(), ModelDraftUser.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return draft_kegiatan;
    }

    /**
     * False only when the name equals the empty string; a name of spaces counts as filled.
     */
    public static boolean checkNamaKegiatanNotEmpty(ModelDraft temp){
        boolean res = true;
        // kondisi dimana nama kegiatan e harus diisi
        if ( temp.getmEtNamaKegiatan().equals(""))
            res = false;

        return res;
    }



}
