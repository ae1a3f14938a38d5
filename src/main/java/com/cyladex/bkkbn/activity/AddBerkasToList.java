package com.cyladex.bkkbn.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.adapter.AdapterBerkas;
import com.cyladex.bkkbn.dataservice.ApiGetAllDocument;
import com.cyladex.bkkbn.model.ModelDocument;
import com.cyladex.bkkbn.model.ModelDocumentAll;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.SharedPreferenceManager;
import com.cyladex.bkkbn.utils.Utils;

/**
 * Lists the backend's documents; a tapped one goes back to the caller (AddKegiatan, request 101)
 * as the Serializable extra "model_document" with RESULT_OK.
 */
public class AddBerkasToList extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ProgressDialog mProgressDialog;

    private RecyclerView mRvBerkas;
    private AdapterBerkas adapterBerkas;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_berkas_to_list);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        setTitle("Pilih Berkas");

        mProgressDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        mProgressDialog.setMessage("Please Wait...");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);

        mRvBerkas = (RecyclerView) findViewById(R.id.rvAddBerkasToList);
        mRvBerkas.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        adapterBerkas = new AdapterBerkas(this);
        adapterBerkas.setOnItemClick(this);
        mRvBerkas.setAdapter(adapterBerkas);

        loadDocuments();
    }

    private void loadDocuments() {
        mProgressDialog.show();

        String token = SharedPreferenceManager.getString(this, ConstantValue.TOKEN_ID);

        ApiGetAllDocument api = new ApiGetAllDocument(AddBerkasToList.this, token, "20", "0", "desc") {
            @Override
            public void onFinishRequest(boolean success, String returnItem) {
                Utils.dismissProgressDialog(AddBerkasToList.this, mProgressDialog);
                if (success) {
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    ModelDocumentAll modelDocumentAll = gson.fromJson(returnItem, ModelDocumentAll.class);

                    adapterBerkas.getBerkasArrayList().clear();
                    if (modelDocumentAll != null && modelDocumentAll.getAllDocument() != null) {
                        adapterBerkas.getBerkasArrayList().addAll(modelDocumentAll.getAllDocument());
                    }
                    adapterBerkas.notifyDataSetChanged();
                } else {
                    Utils.showToast(AddBerkasToList.this, "Gagal memuat daftar berkas.", true);
                }
            }
        };
        api.executeAjax();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ModelDocument document = adapterBerkas.getBerkasArrayList().get(position);

        Intent resultIntent = new Intent();
        resultIntent.putExtra("model_document", document);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }
}
