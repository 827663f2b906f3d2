/*
 * Shows the user's saved profile picture and lets them replace it with an image from the gallery
 * or the camera. On create, a background task reads the stored JPEG into mProfilePicImage and
 * shows it. The change button reveals an option panel with a slide-up animation, and the close
 * button plays an exit animation whose end callback hides the panel again. A gallery result is
 * decoded with subsampling and a camera result is scaled to 140x140. Either image is then uploaded
 * with the current date and last known location, and saved back to the same file that was loaded
 * at start.
 */
package com.tallatix.android.app.dashboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ChangeProfilePic extends Activity implements View.OnClickListener,
		Animation.AnimationListener {

	private Button mChangeProfilePicButton;
	private Button mCloseOptionsButton;
	private ImageButton mCloseHeaderButton;
	private Button mChooseFromGallaryButton;
	private Button mChooseCameraButton;
	private ImageView mProfilePic;
	/**
	 * Shared bitmap: the load task, the gallery decode and the camera branch write it, and both
	 * tasks' onPostExecute read it.
	 */
	private Bitmap mProfilePicImage;
	private Animation mEntryAnimation, mExitAnimation;
	private ViewGroup vg;
	private TextView mHeaderTitleText;

	private ProgressDialog mUploadingDialog;
	/**
	 * Read by the upload task to fill in the picture's location.
	 */
	private LocationManager mLocationManager;

	/**
	 * Set by the upload task right before uploading and sent along with the image.
	 */
	private Date mCurrentDate;
	private PlatformGeoLocation mCurrentLocation;
	private Typeface mRegularTypeface;
	private Typeface mLightTypeface;
	
	AhaApplication mApplication;

	private void initViews() {
		setContentView(R.layout.change_pic);
		mApplication = (AhaApplication) getApplication();
		mRegularTypeface = FontUtil.getRobotoMedium(getAssets());
		mLightTypeface = FontUtil.getRobotoLight(getAssets());
		mEntryAnimation = AnimationUtils.loadAnimation(this, R.anim.swipe_up_in);
		mExitAnimation = AnimationUtils.loadAnimation(this, R.anim.swipe_down_out);
		mHeaderTitleText = (TextView) findViewById(R.id.HeaderTitleText);
		mChangeProfilePicButton = (Button) findViewById(R.id.change_profile_picture_button);
		mChooseFromGallaryButton = (Button) findViewById(R.id.choose_gallary_button);
		mChooseCameraButton = (Button) findViewById(R.id.choose_camera_button);
		mCloseOptionsButton = (Button) findViewById(R.id.close_button);
		mCloseHeaderButton = (ImageButton) findViewById(R.id.HeaderDoneButton);
		mCloseHeaderButton.setVisibility(View.VISIBLE);

		mProfilePic = (ImageView) findViewById(R.id.profile_picture);
		vg = (ViewGroup) findViewById(R.id.option_selector);
		mHeaderTitleText.setTypeface(mRegularTypeface);
		mChangeProfilePicButton.setTypeface(mLightTypeface);
		mChooseFromGallaryButton.setTypeface(mLightTypeface);
		mChooseCameraButton.setTypeface(mLightTypeface);
		mCloseOptionsButton.setTypeface(mLightTypeface);

		// Only the exit animation gets a listener, so onAnimationEnd runs only when the panel
		// slides out.
		mExitAnimation.setAnimationListener(this);

		mCloseHeaderButton.setOnClickListener(this);
		mChangeProfilePicButton.setOnClickListener(this);
		mCloseOptionsButton.setOnClickListener(this);
		mChooseFromGallaryButton.setOnClickListener(this);
		mChooseCameraButton.setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// One spinner is shared by both background tasks: onPreExecute shows it and onPostExecute
		// cancels it.
		mUploadingDialog = new ProgressDialog(this);
		mUploadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mUploadingDialog.setMessage(getResources().getString(
				R.string.uploading_image));

		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The string argument is ignored by doInBackground.
		new loadImageInBackground().execute("");
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 103 is the request code used by the gallery button in onClick.
		case 103:
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = data.getData();
				decodeLargeBitmapFromInputStream(selectedImage);
				// Stays null if the stream could not be opened or decoded, and then nothing is
				// uploaded.
				if (mProfilePicImage != null)
					new uploadImageInBackground().execute(mProfilePicImage);
			}
			break;
		// 104 is the camera request code; ACTION_IMAGE_CAPTURE without an output URI returns a
		// small bitmap under the "data" extra.
		case 104:
			if (resultCode == Activity.RESULT_OK) {
				Bitmap Picture = (Bitmap) data.getExtras().get("data");
				// Forced to 140x140 whatever the source aspect ratio.
				mProfilePicImage = Bitmap.createScaledBitmap(Picture, 140, 140, true);
				new uploadImageInBackground().execute(mProfilePicImage);
			}
			break;
		}
	}

	/**
	 * Decodes in two passes: a bounds-only pass reads outWidth and outHeight, then a full pass
	 * uses the computed inSampleSize. The stream is reopened because the first pass consumes it.
	 * On an exception, mProfilePicImage stays null.
	 */
	private void decodeLargeBitmapFromInputStream(Uri selectedImage) {
		mProfilePicImage = null;
		try {
			BitmapFactory.Options op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;

			InputStream imageStream = getContentResolver().openInputStream(
					selectedImage);
			BitmapFactory.decodeStream(imageStream, null, op);
			imageStream.close();

			// Before layout the ImageView's width and height are 0; the screen size is used then.
			int reqWidth = mProfilePic.getWidth();
			int reqHeight = mProfilePic.getHeight();
			if (reqWidth == 0 || reqHeight == 0) {
				reqWidth = getResources().getDisplayMetrics().widthPixels;
				reqHeight = getResources().getDisplayMetrics().heightPixels;
			}
			// For example, a 4000x3000 image with a 1080x1920 target gives a sample size of 2.
			op.inSampleSize = calculateInSampleSize(op, reqWidth, reqHeight);
			op.inJustDecodeBounds = false;

			imageStream = getContentResolver().openInputStream(selectedImage);
			mProfilePicImage = BitmapFactory.decodeStream(imageStream, null, op);
			imageStream.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Takes the smaller of the two rounded ratios, so neither side falls much below the requested
	 * size, and returns 1 when the image already fits. For a 4000x3000 image (width x height) and
	 * a 1080x1920 target: height 3000 > 1920, heightRatio = round(1.56) = 2 and widthRatio =
	 * round(3.70) = 4, so the result is 2. A ratio can round to 0 when only one side is too large,
	 * and BitmapFactory treats any value of 1 or less as 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AhaApplication mApplication = (AhaApplication) getApplication();
		// Sends the application's current portrait id to the service when this screen is
		// destroyed.
		AhaServiceSingleton.getInstance().sendPortraitId(mApplication.currentPortraitId);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the shared spinner while paused; a running task still calls cancel on it when it
		// finishes.
		mUploadingDialog.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		/*
		 * Check whether mAha is connecting or not. if connecting or not ,show
		 * connecting to aha dialog else, dissmiss dialog
		 */
		if (mApplication.getPendingSessionInProgress()) {
			ProgressDialog progressDialog = ProgressDialog.show(
					ChangeProfilePic.this, "",
					getResources().getString(R.string.reconnecting_to_aha),
					true, true);
			// The cancelable reconnect dialog is handed to the application object.
			mApplication.dismissReconnectingDialog(progressDialog);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View currentView) {
		// Finds the clicked button by comparing the view with the stored button references.
		if (currentView.equals(mCloseHeaderButton)) {
			finish();
		} else if (currentView.equals(mChangeProfilePicButton)) {
			// The button stays hidden while the panel is shown; onAnimationEnd restores it.
			mChangeProfilePicButton.setVisibility(Button.GONE);
			vg.setVisibility(ViewGroup.VISIBLE);
			vg.startAnimation(mEntryAnimation);
		} else if (currentView.equals(mCloseOptionsButton)) {
			// The panel stays visible until the exit animation ends, and then onAnimationEnd hides
			// it.
			vg.startAnimation(mExitAnimation);
		} else if (currentView.equals(mChooseCameraButton)) {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The request code must match the 104 case in onActivityResult.
			startActivityForResult(cameraIntent, 104);
		} else if (currentView.equals(mChooseFromGallaryButton)) {
			Intent gallaryIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The request code must match the 103 case in onActivityResult.
			startActivityForResult(gallaryIntent, 103);
		}

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// INVISIBLE keeps the panel's layout space, unlike GONE.
		vg.setVisibility(ViewGroup.INVISIBLE);
		mChangeProfilePicButton.setVisibility(Button.VISIBLE);

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * Loads the JPEG from the same path that storeProfilePicInFile writes. It reports FOUND unless
	 * the file is missing, unreadable or not decodable.
	 */
	class loadImageInBackground extends AsyncTask<String, Integer, Integer> {

		private static final int PROFILE_PICTURE_FOUND = 1;
		private static final int PROFILE_PICTURE_NOT_FOUND = 2;

		@Override
		protected Integer doInBackground(String... imageURL) {
			Integer ret = PROFILE_PICTURE_FOUND;
			File profilePicFilePath = new File(
					AhaServiceFactory.APP_STORAGE_PATH
							+ "/profilePic/" + "image_profile_pic" + ".jpg");
			try {
				InputStream inStream = new FileInputStream(profilePicFilePath);
				mProfilePicImage = BitmapFactory.decodeStream(inStream);
				inStream.close();
				// decodeStream returns null for data that is not an image.
				if (mProfilePicImage == null)
					ret = PROFILE_PICTURE_NOT_FOUND;
			} catch (FileNotFoundException fNFE) {
				ret = PROFILE_PICTURE_NOT_FOUND;
				fNFE.printStackTrace();
			} catch (IOException iOE) {
				ret = PROFILE_PICTURE_NOT_FOUND;
				iOE.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mUploadingDialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mUploadingDialog.cancel();
			// On NOT_FOUND the image view keeps whatever the layout gave it.
			if (result == PROFILE_PICTURE_FOUND) {
				mProfilePic.setImageBitmap(mProfilePicImage);
			}
		}

	}

	/**
	 * Captures the date and location first, because uploadProfilePictureToServer reads them from
	 * the fields, then uploads and then saves locally. It always returns 1, and onPostExecute
	 * ignores the result.
	 */
	class uploadImageInBackground extends AsyncTask<Bitmap, Integer, Integer> {

		@Override
		protected Integer doInBackground(Bitmap... params) {
			Bitmap Picture = params[0];
			mCurrentDate = new Date();
			mCurrentLocation = getCurrentLocationDetail();
			uploadProfilePictureToServer(Picture);
			storeProfilePicInFile(Picture);
			return 1;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mUploadingDialog.show();
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mUploadingDialog.cancel();
			// Shows mProfilePicImage, which onActivityResult set to the same bitmap it passed in.
			mProfilePic.setImageBitmap(mProfilePicImage);
		}

		/**
		 * Tries GPS, then network, then passive last-known fixes; if none exist, it returns a
		 * PlatformGeoLocation with no fields set.
		 */
		private PlatformGeoLocation getCurrentLocationDetail() {
			PlatformGeoLocation location = new PlatformGeoLocation();
			Location temp = mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);

			if (temp == null)
				temp = mLocationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (temp == null)
				temp = mLocationManager.getLastKnownLocation(
						LocationManager.PASSIVE_PROVIDER);
			if (temp != null) {
				location.setLatitude(temp.getLatitude());
				location.setLongitude(temp.getLongitude());
				location.setSpeed(temp.getSpeed());
				location.setAccuracy(temp.getAccuracy());
				location.setAltitude(temp.getAltitude());
				location.setTime(temp.getTime());
			}
			return location;
		}

		private void storeProfilePicInFile(Bitmap Picture) {
			try {
				String extStorageDirectory = AhaServiceFactory.APP_STORAGE_PATH
						+ "/profilePic";
				File aha_local_dir = new File(extStorageDirectory);
				// The result is not checked; if the folder can't be created, opening the stream
				// fails and is caught below.
				aha_local_dir.mkdirs();
				File file = new File(aha_local_dir, "image_profile_pic" + ".jpg");
				OutputStream outStream = new FileOutputStream(file);

				// The local copy is saved at quality 100, while the upload uses 50.
				Picture.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
				outStream.flush();
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * The service's Long result is returned but doInBackground discards it.
		 */
		private Long uploadProfilePictureToServer(Bitmap Picture) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			Picture.compress(Bitmap.CompressFormat.JPEG, 50, stream);
			byte[] byteArrayImage = stream.toByteArray();
			AhaApplication application = (AhaApplication) getApplication();
			return AhaServiceSingleton.getInstance().requestUploadProfilePic(
					byteArrayImage, mCurrentDate, mCurrentLocation);
		}
	}
}
