/*
 * Displays a message widget's string in one TextView. newInstance packs the widget into the
 * arguments Bundle under a fixed key. After onCreateView binds the TextView, onActivityCreated
 * reads that key and hands the widget to updateModel, which stores it and refreshes the text.
 * updateArguments reuses the same path for later data and needs the TextView to exist already.
 */
package com.tallatix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tallatix.IConstants;
import com.tallatix.android.app.R;
import com.tallatix.android.model.stationmanager.MessageWidgetParcelable;
import com.tallatix.java.sdk.stationmanager.MessageWidget;

/**
 * Class to display the Message Widget.
 */
public class MessageFragment extends Fragment implements IConstants, IUpdateArguments {

    private static final boolean DEBUG = false;
    private static final String TAG = MessageFragment.class.getSimpleName();

    private MessageWidget mMessageWidget;
    private TextView mMessageTextView;

    private static void log(String msg) {
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     */
    public static MessageFragment newInstance(MessageWidget messageWidget) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        // This is the same key that updateArguments and onActivityCreated read. Changing one
        // without the others leaves the model null.
        args.putParcelable("com.tallatix.android.app.messageWidget", new MessageWidgetParcelable(messageWidget));
        fragment.setArguments(args);
        return fragment;
    }

    private void initializeViews(View rootView) {
        mMessageTextView = (TextView) rootView.findViewById(R.id.messageStringTV);
    }

    private void updateViews() {
        // A null model keeps the previous text. The view is never hidden here, so an empty message
        // shows as blank text.
        if (mMessageWidget != null) {
            mMessageTextView.setText(mMessageWidget.getMessageStr());
        }
    }

    private void updateModel(MessageWidget messageWidget) {
        mMessageWidget = messageWidget;
        updateViews();
    }

    @Override
    public void updateArguments(Bundle arguments) {
        MessageWidget messageWidget = arguments.getParcelable("com.tallatix.android.app.messageWidget");
        updateModel(messageWidget);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_widget_layout, container, false);
        initializeViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments, for example when the fragment is not built through newInstance, no
        // model is set and the TextView keeps its layout text.
        if (arguments != null) {
            MessageWidget messageWidget = arguments.getParcelable("com.tallatix.android.app.messageWidget");
            updateModel(messageWidget);
        }
    }
}
