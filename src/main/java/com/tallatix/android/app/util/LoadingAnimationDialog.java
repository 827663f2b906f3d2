package com.tallatix.android.app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tallatix.android.app.R;

public class LoadingAnimationDialog extends DialogFragment {
	public static int DIALOG_ALERT = 0;
	public static int DIALOG_PROGRESS = 1;
	public static int DIALOG_PROGRESS_SESSION_CREATING = 2;

	/**
	 * The type is static and shared by every caller, and it is read when the dialog is created.
	 * The last getInstance call therefore decides what a dialog created afterwards shows.
	 */
	static int dialogType;
	
	/**
	 * Returns a new instance on every call, so each screen shows and dismisses its own dialog.
	 */
	public synchronized static LoadingAnimationDialog getInstance(int dialogType2){
		dialogType=dialogType2;
		return new LoadingAnimationDialog();
	}

	/**
	 * A copy that the fragment manager restores after its screen was recreated is held by no
	 * caller, so nothing would dismiss it: it is removed instead of shown.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
		}
	}
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		if(dialogType==DIALOG_PROGRESS){
			ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getActivity().getText(R.string.loading___));
			progressDialog.setCancelable(true);
		     return progressDialog;
		}else if(dialogType==DIALOG_PROGRESS_SESSION_CREATING){
			ProgressDialog progressDialog = new ProgressDialog(getActivity());
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getActivity().getText(R.string.refreshing_session));
			progressDialog.setCancelable(true);
		     return progressDialog;
		}else{
			
	        // Any type other than the two progress types shows the presets-limit alert.
	        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	        builder.setMessage(getString(R.string.reached_presets_limit))
	               .setCancelable(true)
	               .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialog, int id) {
	                       dialog.cancel();
	                   }
	               });
	        AlertDialog alert = builder.create();
	        alert.show();
	        return alert;
		}
    }
	
}
