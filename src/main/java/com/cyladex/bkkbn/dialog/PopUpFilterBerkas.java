/*
 * Shows a full-screen, non-cancelable dialog of checkboxes that act as a single choice of file
 * filter and passes the chosen code to FragmentBerkas when the user confirms. Each checkbox
 * listener records its own code in status and unchecks the other boxes, so the last box checked
 * decides the result. Oke hands status to fragment.callBacktoFragment and closes the dialog, while
 * Cancel closes it without calling back.
 */
package com.cyladex.bkkbn.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cyladex.bkkbn.R;
import com.cyladex.bkkbn.fragment.FragmentBerkas;

public class PopUpFilterBerkas extends Dialog implements View.OnClickListener{

	private final FragmentBerkas fragment;
	private Context context;
	private CheckBox checkBoxSemua, checkBoxFoto, checkBoxVideo, checkBoxDokumen;
	private LinearLayout btnOke, btnCancel;
	/**
	 * Holds the last code chosen and starts at CALLBACK_CODE_DEFAULT (-1), so confirming without
	 * checking anything sends -1. Unchecking a box does not reset it, so unticking the only
	 * checked box still sends that box's code.
	 */
	private int status;
	
	private static final int CALLBACK_CODE_DEFAULT = -1;
    private static final int CALLBACK_CODE_SEMUA = 0;
    private static final int CALLBACK_CODE_FOTO = 1;
    private static final int CALLBACK_CODE_VIDEO = 2;
    private static final int CALLBACK_CODE_DOKUMEN = 3;
	
	public PopUpFilterBerkas(Context context, FragmentBerkas fragment) {
		super(context);
		this.context = context;
		this.fragment = fragment;
		status = CALLBACK_CODE_DEFAULT;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		 getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
		setContentView(R.layout.dialog_filter_berkas);
		setCancelable(false);
		checkBoxSemua = (CheckBox) findViewById(R.id.berkasCheckBoxSemua);
		checkBoxFoto = (CheckBox) findViewById(R.id.berkasCheckBoxFoto);
		checkBoxVideo = (CheckBox) findViewById(R.id.berkasCheckBoxVideo);
		// The video option is hidden, so its code (2) cannot be chosen on screen, although its
		// listener is still attached below.
		checkBoxVideo.setVisibility(View.GONE);
		checkBoxDokumen = (CheckBox) findViewById(R.id.berkasCheckBoxDokumen);
		
		checkBoxSemua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking the other boxes fires their own listeners, but those act only when
				// their box is checked, so the calls do not cascade. For example, checking Foto
				// and then Dokumen leaves status at 3 with Foto cleared.
				if(buttonView.isChecked()) {
					status = CALLBACK_CODE_SEMUA;
					
					checkBoxFoto.setChecked(false);
					checkBoxVideo.setChecked(false);
					checkBoxDokumen.setChecked(false);
				}
			}
		});
		
		checkBoxFoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isChecked()) {
					status = CALLBACK_CODE_FOTO;
					
					checkBoxSemua.setChecked(false);
					checkBoxVideo.setChecked(false);
					checkBoxDokumen.setChecked(false);
				}
			}
		});
		
		checkBoxVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isChecked()) {
					status = CALLBACK_CODE_VIDEO;
					
					checkBoxSemua.setChecked(false);
					checkBoxFoto.setChecked(false);
					checkBoxDokumen.setChecked(false);
				}
			}
		});
		
		checkBoxDokumen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isChecked()) {
					status = CALLBACK_CODE_DOKUMEN;
					
					checkBoxSemua.setChecked(false);
					checkBoxFoto.setChecked(false);
					checkBoxVideo.setChecked(false);
				}
			}
		});
		
		btnOke = (LinearLayout) findViewById(R.id.btnOke);
		btnCancel = (LinearLayout) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
		btnOke.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCancel) {
			dismiss();

		} else if (v.getId() == R.id.btnOke) {
			fragment.callBacktoFragment(status);
			dismiss();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// setCancelable(false) stops the base back handling from closing the dialog, so dismiss is
		// called here to close it.
		dismiss();
	}

}
