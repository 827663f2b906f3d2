/*
 * Shows the title, description, relevance text, content image and provider logo of the item now
 * playing in the news, business or sports category of the MyAha screen. While resumed, the
 * fragment listens to the CurrentContent and PlayerStateChangeNotifier singletons.
 * onContentChanged hides the provider logo and, for those three categories, posts updateUI to the
 * UI thread. updateUI reads its fields from a ContentModel when one is given, otherwise from the
 * ContentImpl. It writes them into the views bound in onCreateView and loads images through the
 * hosting activity's ImageFetcher.
 */
package com.tallatix.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tallatix.android.app.R;
import com.tallatix.android.app.activity.CategoryChangeListener;
import com.tallatix.android.app.activity.MyAhaActivity;
import com.tallatix.android.app.util.MyAhaFragmentsFactory;
import com.tallatix.android.app.util.MyAhaFragmentsInterface;
import com.tallatix.android.app.util.PlayerStateUpdater;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.sdk.AndroidExtensions.CurrentContent;
import com.tallatix.android.sdk.AndroidExtensions.PlayerStateChangeNotifier;
import com.tallatix.java.sdk.enums.PlaybackState;
import com.tallatix.java.sdk.impl.ContentImpl;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.model.ContentModel;

import java.net.MalformedURLException;
import java.net.URL;

public class MyAhaNewsBusinessFragment extends Fragment implements CurrentContent.OnContentChangedListener, PlayerStateChangeNotifier.OnPlayerStateChangeListener,PlayerStateUpdater.Listener, MyAhaFragmentsInterface {

	public static final String TAG = "MyAhaNewsBusinessFragment";

	TextView mTextViewTitle, mTextViewDescription, mTextViewRelevanceInfo;

	ImageView mContentImageView, mContentProvideImageView;

	CategoryChangeListener mCategoryChangeListener = null;

	ImageFetcher imageFetcher = null;
	/**
	 * Host activity cached in onCreateView; onContentChanged uses it to post work, and updateUI
	 * uses it to fetch the ImageFetcher later if it was null at first.
	 */
	MyAhaActivity activityContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ALog.i(TAG, "OnCreate Called");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the tag given when the fragment was added; it is only logged.
		String fragmentTagName = getTag().toString();
		ALog.i(TAG, "fragment Tag in Fragment is name::"+fragmentTagName);
		View rootView = inflater.inflate(R.layout.myaha_news_business_fragment, container, false);

		if (getActivity() != null) {
			// The host must be a MyAhaActivity or this cast throws; its fetcher may still be null
			// here, which updateUI handles by asking again.
			activityContext = (MyAhaActivity) getActivity();
			imageFetcher = activityContext.getImageFetcher();
		}

		mContentImageView = (ImageView) rootView.findViewById(R.id.imageViewContent);
		mContentProvideImageView = (ImageView) rootView.findViewById(R.id.contentProviderImage);
		mTextViewTitle = (TextView) rootView.findViewById(R.id.textViewContentTitle);
		mTextViewDescription = (TextView) rootView.findViewById(R.id.textViewContentDescription);
		mTextViewRelevanceInfo = (TextView) rootView.findViewById(R.id.textViewRelevanceInfo);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		ALog.i(TAG, "onResume:");
		// Listeners are added here and removed in onPause, so content and player callbacks reach
		// this fragment only while it is resumed.
		CurrentContent.Instance.add((CurrentContent.OnContentChangedListener) this);
		PlayerStateChangeNotifier.Instance.addListener(this);


	}

	@Override
	public void onPause() {
		super.onPause();
		ALog.i(TAG, "onPause:");
		CurrentContent.Instance.remove((CurrentContent.OnContentChangedListener) this);
		PlayerStateChangeNotifier.Instance.removeListener(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The attaching context must implement CategoryChangeListener, otherwise attach fails with
		// a ClassCastException.
		mCategoryChangeListener = (CategoryChangeListener) activity;
	}

	/**
	 * View state changes are only logged; nothing on screen depends on them.
	 */
	public void onViewStateChanged(PlayerStateUpdater.ViewState viewState) {
		ALog.i(TAG, "onViewStateChanged: " + viewState);
	}

	public void onContentChanged(final ContentImpl content) {
		ALog.i(TAG, "onContentChanged: ");

		Activity act;

		// Prefers the cached activity and falls back to getActivity(); with neither there is no UI
		// thread to post to, so the change is dropped.
		if (activityContext != null) {
			act = activityContext;
		} else {
			act = getActivity();
		}

		if (act == null) {
			return;
		}

		if (content != null) {

			final String category = content.getMyAhaCategoryId();
			ALog.i(TAG, "onContentChanged - Category::" + category);

			// View changes are posted with runOnUiThread because this callback may not run on the
			// UI thread. The logo is hidden for any non-null content, even in other categories,
			// and only updateUI shows it again.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mContentProvideImageView != null)
						mContentProvideImageView.setVisibility(View.GONE);
				}
			});

			// Matching ignores case, so a lowercase id still selects the business screen; a null
			// id or any other category leaves the texts and images as they were.
			if (category != null && (category.equalsIgnoreCase(MyAhaFragmentsFactory.NEWS_SCREEN) || category.equalsIgnoreCase(MyAhaFragmentsFactory.BUSINESS_SCREEN) || category.equalsIgnoreCase(MyAhaFragmentsFactory.SPORTS_SCREEN))) {
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Passing a null model makes updateUI take every field from the
						// ContentImpl.
						updateUI(null, content, category);
					}
				});
			}
		} else {
			ALog.i(TAG, "onContentChanged - Content is null");
		}
	}

	/**
	 * Null texts leave the previous text in place rather than clearing it. If both sources are
	 * null, both URLs stay null, so no image loads and the logo is hidden.
	 */
	void updateUI(ContentModel contentModel, ContentImpl content, String category) {
		URL contentImageUrl = null, contentProvLogoUrl=null;
		String contentTitle, description1, relevanceInfo;

		if(contentModel != null) {
			if(contentModel.getImageUrl() != null) {
				try {
					// A malformed URL string is logged and leaves the URL null, so that image is
					// skipped.
					contentImageUrl = new URL(contentModel.getImageUrl());
				} catch (MalformedURLException e) {
					e.printStackTrace();
					ALog.i(TAG,"updateUI - Exception on getting Image URL");
				}
			}

			if(contentModel.getContentProviderLogoUrl() != null) {
				try {
					contentProvLogoUrl = new URL(contentModel.getContentProviderLogoUrl());
				} catch (MalformedURLException e) {
					e.printStackTrace();
					ALog.i(TAG,"updateUI - Exception on getting ContentProviderLogoUrl URL");
				}
			}

			contentTitle = contentModel.getTitle();

			description1 = contentModel.getDescription1();

			relevanceInfo = contentModel.getRelevanceInfo();
		} else if(content != null) {
			contentImageUrl = content.getContentImageURL();

			contentProvLogoUrl = content.getContentProviderLogoURL();

			contentTitle = content.getTitle();

			description1 = content.getDescription1();

			relevanceInfo = content.getRelevanceInfo();
		} else {
			contentTitle = null;
			description1 = null;
			relevanceInfo = null;
		}

		ALog.i(TAG, "onContentChanged - contentTitle::" + contentTitle
				+ " description1::" + description1
				+ " relevanceInfo::" + relevanceInfo
				+ " contentImageUrl::" + contentImageUrl
				+ " contentProvLogoUrl::" + contentProvLogoUrl);

		// Drop the model's provider logo for the business category
		if(category != null && category.equalsIgnoreCase(MyAhaFragmentsFactory.BUSINESS_SCREEN))
			contentProvLogoUrl =  null;

		if (contentTitle != null)
			mTextViewTitle.setText(contentTitle);

		if (description1 != null)
			mTextViewDescription.setText(description1);

		if (relevanceInfo != null)
			mTextViewRelevanceInfo.setText(relevanceInfo);

		// Retries the fetcher lookup for the case where the activity had none during onCreateView.
		if(imageFetcher == null && activityContext != null)
			imageFetcher = activityContext.getImageFetcher();

		// Passes the view's current size as the target size; before layout both values are 0.
		if(contentImageUrl != null && imageFetcher != null)
			imageFetcher.loadImage(contentImageUrl, mContentImageView, mContentImageView.getWidth(), mContentImageView.getHeight());

		// Fall back to the content's own provider logo
		if(contentProvLogoUrl == null && content != null && content.getContentProviderLogoURL() != null) {
			// With the business category and a ContentImpl that has a logo, the null set above is
			// replaced here, so only a model's logo stays dropped.
			contentProvLogoUrl = content.getContentProviderLogoURL();
		}

		// news-content_provider_logo
		if(contentProvLogoUrl != null && imageFetcher != null) {
			// Shown only when a logo URL and a fetcher both exist; otherwise the view is GONE so
			// it takes no layout space.
			mContentProvideImageView.setVisibility(View.VISIBLE);
			imageFetcher.loadImage(contentProvLogoUrl, mContentProvideImageView, mContentProvideImageView.getWidth(), mContentProvideImageView.getHeight());
		} else {
			mContentProvideImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * The status value is ignored; the body is empty.
	 */
	public void receiveStatus(int status) {

	}

	public void onStateChanged(PlaybackState playbackState)
	{
		// Playback state is only logged; the views change only through content changes.
		ALog.i(TAG, "onStateChanged: " + playbackState.toString());
	}

}
