/*
 * Lets the user view, add and remove a single keyword configured for the current station. Every
 * request goes through ProtocolTransactionManager.getTripAdvisorConfig with the session id, a
 * station id cut from the station manager id, the keyword and a "true" or "false" flag. Every
 * reply arrives in iHotelsListener. onResume creates and shows the progress dialog, then sends a
 * one-space keyword to load the current configuration. The listener, on the UI thread, dismisses
 * the dialog and fills in the button label, keyword label and stored keyword. showProgressDialog
 * and cancelProgressDialog rely on the dialog that onResume creates.
 */
package com.tallatix.android.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tallatix.android.app.R;
import com.tallatix.android.sdk.AndroidExtensions.CurrentStation;
import com.tallatix.java.sdk.IHotelsListener;
import com.tallatix.java.sdk.impl.GetTripAdvisorConfigImpl;
import com.tallatix.java.sdk.impl.IJsonFieldNameConstants;
import com.tallatix.java.sdk.impl.ProtocolTransactionManager;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.log.ALog;

public class HotelsFragment extends Fragment implements View.OnClickListener, IJsonFieldNameConstants {

    private static final boolean DEBUG = false;
    private static final String TAG = HotelsFragment.class.getSimpleName();
    /**
     * Layout inflated by onCreateView.
     */
    private static int LAYOUT_RESOURCE = R.layout.fragment_hotels_config;

    TextView mTvKeyWordLabel;
    Button mButSubmit;
    TextView mTVKewWordField;
    TextView mTVKeywordAdded;
    TextView mTVButtonDeleteKeyWord;
    ImageView mImgButClearKeyWord;
    ProgressDialog mProgressDialog;
    LinearLayout mLayoutKeyWordResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LAYOUT_RESOURCE, container, false);

        mTvKeyWordLabel = (TextView) rootView.findViewById(R.id.id_tv_keyword_Label);
        mTVKewWordField = (TextView) rootView.findViewById(R.id.id_tv_key_word_search);
        mTVKeywordAdded = (TextView) rootView.findViewById(R.id.id_tv_keyword_text);
        mTVButtonDeleteKeyWord = (TextView) rootView.findViewById(R.id.id_tv_delete);
        mLayoutKeyWordResult = (LinearLayout) rootView.findViewById(R.id.id_lv_keyword_result_layout);
        mButSubmit = (Button) rootView.findViewById(R.id.but_submit);
        mImgButClearKeyWord = (ImageView) rootView.findViewById(R.id.id_img_but_close);

        mImgButClearKeyWord.setOnClickListener(this);
        mButSubmit.setOnClickListener(this);
        mTVButtonDeleteKeyWord.setOnClickListener(this);
        // The watcher only toggles the clear icon; typing sends no request.
        mTVKewWordField.addTextChangedListener(mSearchEditTextWatcher);

        return rootView;
    }

    public HotelsFragment() {
    }

    public static HotelsFragment init() {
        HotelsFragment hotelsFragment = new HotelsFragment();
        return hotelsFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, " >> resume");

        // A new dialog is built on every resume, bound to the activity current at that time.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
        showProgressDialog();
        // The one-space keyword uses the same "false" call as saving. The reply supplies the
        // labels and any keyword already stored, which the listener then displays.
        saveKeyword(" ");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed on pause so it is not left showing while the screen is not in
        // the foreground.
        if (mProgressDialog != null) {
            cancelProgressDialog();
        }
    }

    /**
     * Returns the second dash-separated part: "abc-123" gives "123", and "a-b-c" gives "b".
     * Callers check for a dash first, because without one index 1 would be out of bounds.
     */
    private String trimStationId(String stationManagerId) {
        String[] tempStr =  stationManagerId.split("-");
        return tempStr[1];

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.but_submit:

                String searchText = mTVKewWordField.getText().toString();
                // An empty field sends nothing and shows no dialog.
                if (!searchText.isEmpty()) {
                    showProgressDialog();
                    saveKeyword(searchText);
                }

                break;
            case R.id.id_tv_delete:
                // Deletes the keyword currently on screen, without showing the progress dialog.
                String deleteKey = mTVKeywordAdded.getText().toString();
                if (deleteKey != null) {
                    deleteKeyword(deleteKey);
                }
                break;
            case R.id.id_img_but_close:
                clearAddKewordText();
                break;
        }
    }

    /**
     * Receives the replies to both save and delete requests. It returns early if the fragment has
     * no activity, then moves all view work onto the UI thread.
     */
    IHotelsListener iHotelsListener = new IHotelsListener() {
        @Override
        public void onSuccess(String status, final GetTripAdvisorConfigImpl getTripAdvisorConfig) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelProgressDialog();
                    String keyword = getTripAdvisorConfig.getKeyword();
                    String buttonLabel = getTripAdvisorConfig.getButtonLabel();
                    String keywordLabel = getTripAdvisorConfig.getKeywordLabel();

                    // An empty label from the reply keeps the text already on screen.
                    if (!buttonLabel.equals("")) {
                        mButSubmit.setText(buttonLabel);
                    }
                    if (!keywordLabel.equals("")) {
                        mTvKeyWordLabel.setText(keywordLabel);
                    }
                    // A non-empty keyword shows the result row and clears the input field. It also
                    // replaces the delete view's click listener with one that hides the row before
                    // sending the delete. An empty keyword leaves the row as it was.
                    if (!keyword.equals("")) {
                        mLayoutKeyWordResult.setVisibility(View.VISIBLE);
                        mTVKeywordAdded.setText(keyword);
                        clearAddKewordText();
                        mTVButtonDeleteKeyWord.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mLayoutKeyWordResult.setVisibility(View.GONE);
                                String keyword = mTVKeywordAdded.getText().toString();
                                if (keyword != null) {
                                    deleteKeyword(keyword);
                                }
                            }
                        });
                    }
                }
            });
            Log.i(TAG, "status in getTripAdvisorResponse= " + status);
        }

        @Override
        public void onError(String error) {
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On error the dialog closes and the typed text is discarded.
                    cancelProgressDialog();
                    clearAddKewordText();
                }
            });
            Log.i(TAG, "error in getTripAdvisorResponse = " + error);
        }
    };

    /**
     * Sends the same request as saveKeyword but with the "true" flag. If the station manager id is
     * null or has no dash, stationId stays null and is sent as null.
     */
    private void deleteKeyword(String keyword) {
        String stationManagerId = CurrentStation.Instance.getStation().getStationManagerId();
        String stationId = null;
        if (stationManagerId != null && stationManagerId.contains("-")) {
            stationId = trimStationId(stationManagerId);
        }
        String sessionId = SessionImpl.getInstance().getSessionId();
        ProtocolTransactionManager.getInstance().getTripAdvisorConfig(sessionId, stationId, keyword, "true", iHotelsListener);
    }

    private void clearAddKewordText() {
        mTVKewWordField.setText("");
    }


    /**
     * Sends the keyword with the "false" flag. stationId is null when the station manager id is
     * missing or lacks a dash.
     */
    private void saveKeyword(String keyword) {
        String stationManagerId = CurrentStation.Instance.getStation().getStationManagerId();
        String stationId = null;
        if (stationManagerId != null && stationManagerId.contains("-")) {
            stationId = trimStationId(stationManagerId);
        }
        String sessionId = SessionImpl.getInstance().getSessionId();
        ProtocolTransactionManager.getInstance().getTripAdvisorConfig(sessionId, stationId, keyword, "false", iHotelsListener);
    }


    /**
     * The isShowing checks turn both methods into no-ops when the dialog is already in the
     * requested state.
     */
    public void showProgressDialog() {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    public void cancelProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    private final TextWatcher mSearchEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ALog.i(TAG, "onTextChanged:::" + s);

            // Any text of one character or more shows the clear icon; emptying the field hides it
            // again.
            if (s.toString().length() >= 1) {
                mImgButClearKeyWord.setVisibility(View.VISIBLE);
            } else {
                mImgButClearKeyWord.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


}
