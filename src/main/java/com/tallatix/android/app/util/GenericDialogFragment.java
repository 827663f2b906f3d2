/*
 * Shows one of three dialog kinds, chosen by a type code stored in the fragment arguments: an OK
 * alert, a loading overlay or an indeterminate spinner. newInstance keeps a single shared instance
 * until it is dismissed, and onCreate copies the type back out of the arguments. onCreateDialog
 * then builds the matching dialog, so setMessage must run before that for its text to appear.
 */
package com.tallatix.android.app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.tallatix.android.app.R;

    public class GenericDialogFragment extends DialogFragment  {
            public static final int DIALOG_ALERT = 0;
            public static final int DIALOG_CUSTOM = 1;
            public static final int DIALOG_PROGRESS = 2;
            private static final String DIALOG_TYPE = "dialog_type";
            private static final String CUSTOM_LAYOUT = "custom_layout";
            private int mDialogType;
            private int mCustomLayout;
            private static GenericDialogFragment mGenericDialog;
            private String mMessage;

        public static GenericDialogFragment newInstance(int dialogType, int customLayout) {
            // Arguments are written only when no shared instance exists, so while one is alive a
            // call asking for another type gets the existing fragment with its first type; for
            // example, newInstance(DIALOG_PROGRESS, 0) after newInstance(DIALOG_ALERT, 0) still
            // yields an alert.
            if (mGenericDialog == null) {
                mGenericDialog = new GenericDialogFragment();
                Bundle args = new Bundle();
                args.putInt(DIALOG_TYPE, dialogType);
                args.putInt(CUSTOM_LAYOUT, customLayout);
                mGenericDialog.setArguments(args);
            }
            return mGenericDialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mDialogType = getArguments().getInt(DIALOG_TYPE);
            mCustomLayout = getArguments().getInt(CUSTOM_LAYOUT);
        }

        /**
         * The message lives only in this field, not in the arguments, so an instance rebuilt by
         * the framework starts without it.
         */
        public void setMessage(String message){
            this.mMessage = message;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            new Dialog(getActivity());
            Dialog dialog = null;
            if (mDialogType == DIALOG_CUSTOM) {
                dialog = Alerts.getCustomProgressDialog(getActivity(), R.layout.loading_overlay,
                        getString(R.string.loading___));
            } else if (mDialogType == DIALOG_ALERT) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(mMessage);
                builder.setCancelable(true);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                dialog = builder.create();
            }
            else if(mDialogType == DIALOG_PROGRESS){
                ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setIndeterminate(true);
                progressDialog.setMessage(mMessage);
                // Touches outside the spinner are ignored, while the back key can still cancel it.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(true);
                return progressDialog;
            }
            return dialog;
        }


        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            dialog.dismiss();
            // Clearing the shared reference lets the next newInstance call build a fresh fragment
            // with new arguments.
            mGenericDialog = null;
        }
    }
