/*
 * Lists the drafts saved on the device that belong to the current user, filtered from the full
 * draft store by user token. The drafts are read when the view is created and read again on every
 * onResume, which refills the adapter's list and shows a placeholder when that list is empty.
 * Tapping a draft opens AddKegiatan with the draft, its index in the full store and the task type.
 * A granted location permission result opens AddKegiatan2 instead. The layout's search field,
 * search icon and floating button are hidden.
 */
package com.cyladex.bkkbn.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.activity.AddKegiatan;
import com.cyladex.bkkbn.activity.AddKegiatan2;
import com.cyladex.bkkbn.adapter.AdapterDraft;
import com.cyladex.bkkbn.model.ModelDraft;
import com.cyladex.bkkbn.model.ModelDraftUser;
import com.cyladex.bkkbn.model.ModelTaskAll;
import com.cyladex.bkkbn.utils.ConstantValue;
import com.cyladex.bkkbn.utils.DraftHelper;
import com.cyladex.bkkbn.utils.Utils;

public class FragmentDraft extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "FragmentDraft";
    private ProgressDialog progressDialog;
    private View view;

    /**
     * listAllDraft is the whole draft store; currentListDraftFilteredByToken is the current user's
     * part of it, from which onItemClick takes the tapped draft.
     */
    private ModelDraftUser listAllDraft, currentListDraftFilteredByToken;
    private AdapterDraft adapter;
    private ModelTaskAll modelTaskAll;
    private EditText mEtSearch;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvListKegiatan;
    private ModelDraftUser currentListDraftFilteredBySearch;
    private RelativeLayout bgrListKegiatanNull;
    private FloatingActionButton fab;

    /**
     * The only request code handled in onRequestPermissionsResult; other codes fall through the
     * switch untouched.
     */
    private static final int REQUEST_PERMISSION_FINE_AND_COARSE_LOC = 1;

    public static FragmentDraft newInstance() {
        return new FragmentDraft();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.kegiatan_fragment, container, false);

        // initViews looks views up in the view field, so it has to run after inflation.
        initViews();

        listAllDraft = DraftHelper.getDraft_kegiatan(getActivity());
        currentListDraftFilteredByToken = ModelDraftUser.filterByUserToken(getActivity(), listAllDraft);

        rvListKegiatan = view.findViewById(R.id.list_kegiatan);
        rvListKegiatan.setVerticalScrollBarEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvListKegiatan.setLayoutManager(linearLayoutManager);
        rvListKegiatan.setHasFixedSize(true);
        // The adapter starts with the filtered drafts and reports taps back through onItemClick.
        adapter = new AdapterDraft(getActivity(), currentListDraftFilteredByToken);
        adapter.setOnItemClick(this);
        rvListKegiatan.setAdapter(adapter);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSION_FINE_AND_COARSE_LOC: {
                // Fine or coarse location is enough. An empty result counts as denied.
                if (Utils.anyGranted(grantResults)) {
                    // On grant, AddKegiatan2 is started for a result under
                    // REQUEST_CODE_TRIGGER_FROM_ADDKEGIATAN.
                    goToAddKegiatan();
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.addkegiatan_permission_location), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // reload drafts from local storage
        listAllDraft = DraftHelper.getDraft_kegiatan(getActivity());
        currentListDraftFilteredByToken = ModelDraftUser.filterByUserToken(getActivity(), listAllDraft);
        // The adapter's own list is cleared and refilled rather than a new adapter being set, so
        // the same adapter stays attached to the RecyclerView.
        adapter.getModelDraftUser().getListModelDraftByUser().clear();
        adapter.getModelDraftUser().getListModelDraftByUser().addAll(currentListDraftFilteredByToken.getListModelDraftByUser());
        adapter.notifyDataSetChanged();

        // The empty placeholder follows the list as it is now.
        if (adapter.getModelDraftUser().getListModelDraftByUser().size() > 0) {
            bgrListKegiatanNull.setVisibility(View.GONE);
        } else {
            bgrListKegiatanNull.setVisibility(View.VISIBLE);
        }
    }

    private void goToAddKegiatan() {
        Intent i = new Intent(getActivity(), AddKegiatan2.class);
        startActivityForResult(i, ConstantValue.REQUEST_CODE_TRIGGER_FROM_ADDKEGIATAN);
    }

    /**
     * Needs the inflated view; it hides the search field, search icon and floating button and
     * prepares the progress dialog.
     */
    private void initViews() {
        bgrListKegiatanNull = view.findViewById(R.id.imageKegiatanNull);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mEtSearch = view.findViewById(R.id.kegiatanSearch);
        view.findViewById(R.id.searchIcon).setVisibility(View.GONE);
        mEtSearch.setVisibility(View.GONE);
        fab = view.findViewById(R.id.fab);
        fab.setVisibility(View.GONE);

        progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent(getActivity(), AddKegiatan.class);
        // position counts into currentListDraftFilteredByToken, whose items onResume copies into
        // the adapter in the same order, so the positions line up.
        ModelDraft selectedDraft = currentListDraftFilteredByToken.getListModelDraftByUser().get(position);
        // The draft goes along as an extra, and indexOf in the next step gives -1 when the draft
        // is not found in the full store.
        i.putExtra("modelDraft", selectedDraft);
        // AddKegiatan uses this index on the full draft store, which holds the same draft objects.
        i.putExtra("indexListDraft", listAllDraft.getListModelDraftByUser().indexOf(selectedDraft));
        i.putExtra("typeKegiatan", ConstantValue.getTypeKegiatan(getActivity()));
        startActivity(i);
    }
}
