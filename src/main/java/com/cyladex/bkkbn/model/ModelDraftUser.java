/*
 * Serializable container for a list of ModelDraft entries, with a static filter that selects the
 * drafts belonging to the user whose token is saved in shared preferences under
 * ConstantValue.TOKEN_ID.
 */
package com.cyladex.bkkbn.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModelDraftUser implements Serializable {
    @SerializedName("listModelDraftByUser")
    private List<ModelDraft> listModelDraftByUser = new ArrayList<>();

    public ModelDraftUser() {
        listModelDraftByUser = new ArrayList<>();
    }

    public List<ModelDraft> getListModelDraftByUser() {
        return listModelDraftByUser;
    }

    public void setListModelDraftByUser(List<ModelDraft> listModelDraftByUser) {
        this.listModelDraftByUser = listModelDraftByUser;
    }

    /**
     * Builds a new container and copies into it references to the drafts in raw whose userToken
     * equals the stored token; raw itself is unchanged. A null token or null raw gives an empty
     * result. For example, drafts with tokens "a", "b", "a" and a stored "a" yield a result
     * holding the first and third drafts.
     */
    public static ModelDraftUser filterByUserToken(Context context, ModelDraftUser raw){
        ModelDraftUser filteredDraft = new ModelDraftUser();

        String token = SharedPreferenceManager.getString(context, ConstantValue.TOKEN_ID);

        if(token != null && raw != null){
            for(int i = 0; i < raw.getListModelDraftByUser().size(); i++){
                ModelDraft temp = raw.getListModelDraftByUser().get(i);
                // Each draft must have a non-null userToken, because equals is called on it; a
                // draft's default of "" keeps unset drafts from throwing.
                if(temp.getUserToken().equals(token)){
                    filteredDraft.getListModelDraftByUser().add(temp);
                }
            }
        }

        return filteredDraft;
    }
}
