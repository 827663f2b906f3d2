/*
 * Shows a header widget's text in a single TextView and hides that view when the text is empty.
 * newInstance stores the widget in the arguments Bundle under a fixed key. After onCreateView
 * binds the TextView, onActivityCreated reads that key and passes the widget through updateModel
 * into updateViews. updateArguments takes the same path for later data, so it relies on
 * onCreateView having already set mHeader.
 */
package com.tallatix.android.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tallatix.IConstants;
import com.tallatix.android.app.R;
import com.tallatix.android.model.stationmanager.HeaderWidgetParcelable;
import com.tallatix.java.sdk.stationmanager.HeaderWidget;

/**
 * Class to display the header text.
 */
public class HeaderFragment extends Fragment implements IUpdateArguments, IConstants {

    private static final boolean DEBUG = false;
    private static final String TAG = HeaderFragment.class.getSimpleName();

    private HeaderWidget mHeaderWidget;
    private TextView mHeader;

    private static void log(String msg) {
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     */
    public static HeaderFragment newInstance(HeaderWidget headerWidget) {
        // The widget is wrapped in HeaderWidgetParcelable so it can be stored in the arguments
        // Bundle. The key here must match the one read in updateArguments and onActivityCreated,
        // or the model stays null.
        HeaderFragment fragment = new HeaderFragment();
        Bundle args = new Bundle();
        args.putParcelable("com.tallatix.android.app.headerWidget", new HeaderWidgetParcelable(headerWidget));
        fragment.setArguments(args);
        return fragment;
    }

    private void initializeViews(View rootView) {
        mHeader = (TextView) rootView.findViewById(R.id.headerWidgetText);
    }

    private void updateViews() {
        // A null model leaves the view exactly as it was.
        if (mHeaderWidget != null) {
            String headerText = mHeaderWidget.getHeaderText();
            // Null and "" both count as empty, so the TextView is removed from the layout (GONE)
            // instead of leaving a blank line.
            if (TextUtils.isEmpty(headerText)) {
                mHeader.setVisibility(View.GONE);
            } else {
                mHeader.setText(headerText);
                mHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateModel(HeaderWidget headerWidget) {
        mHeaderWidget = headerWidget;
        updateViews();
    }

    @Override
    public void updateArguments(Bundle arguments) {
        HeaderWidget newModel = arguments.getParcelable("com.tallatix.android.app.headerWidget");
        updateModel(newModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_header_widget_layout, container, false);
        initializeViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments exist only when the fragment was built through newInstance. Without them no
        // model is set and the view keeps its layout state.
        if (arguments != null) {
            HeaderWidget newModel = arguments.getParcelable("com.tallatix.android.app.headerWidget");
            updateModel(newModel);
        }
    }
}
