/*
 * Shows the user's profile picture and lets them replace it with a photo from the gallery or the
 * camera. On create it copies the portrait id from the session settings into the application
 * object, then shows the local JPEG named after that id or, if none exists, loads the matching
 * server URL with Picasso. The change button reveals an animated options panel, and each choice
 * starts an activity for a result; onActivityResult turns the result into a bitmap held in
 * mProfilePicImage. A background task then uploads that bitmap with the current date and last
 * known location, saves the returned id in the application and session settings, rewrites the
 * local cache folder and displays the bitmap.
 */
package com.tallatix.android.app.activity;

import android.app.ProgressDialog;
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
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.util.FileUtils;
import com.tallatix.android.app.util.FontUtil;
import com.tallatix.android.imagecache.IImageCacheManager;
import com.tallatix.android.imagecache.ImageCache;
import com.tallatix.android.imagecache.ImageFetcher;
import com.tallatix.android.imagecache.ImageResizer;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceFactory;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.java.sdk.impl.AhaTargetServerURLs;
import com.tallatix.java.sdk.impl.SessionImpl;
import com.tallatix.java.sdk.impl.SettingsImpl;
import com.tallatix.java.sdk.platform.PlatformGeoLocation;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class ProfilePictureActivity extends AhaBaseToolBarActivity implements View.OnClickListener, Animation.AnimationListener
{
    @SuppressWarnings("unused")
    private static final String TAG = ProfilePictureActivity.class.getSimpleName();

    /**
     * Local cache folder for the portrait, one file per id named id + ".jpg";
     * storeProfilePicInFile empties it before each write.
     */
    private static final String PROFILE_IMAGE_DIRECTORY = AhaServiceFactory.APP_STORAGE_PATH + "/profilePic/";
    private static final String PROFILE_IMAGE_EXTENSION = ".jpg";

    /**
     * Built in onCreate and shown only while the upload task runs; onPause dismisses it, so
     * onCreate must have run first.
     */
    private ProgressDialog mUploadingDialog;

    // Button for for changing profile picture
    private Button mChangeProfilePicButton;

    // Button for closing the options
    private Button mCloseOptionsButton;

    //Parent layout for holding the views of profile picture options
    private ViewGroup mOptionsSelector;

    // Button for choose from gallary
    private Button mChooseFromGallaryButton;

    // Button for choose from camera
    private Button mChooseCameraButton;

    //Load proflie pic
    private ImageView mProfilePic;

    // flag to control the debug log
    private static final boolean DEBUG = false;

    // image for the user
    private Bitmap mProfilePicImage;

    /**
     * Only the exit animation has this activity as listener, so onAnimationEnd runs after the
     * panel slides out and never after it slides in.
     */
    private Animation mEntryAnimation, mExitAnimation;

    private Typeface mRegularTypeface, mLightTypeface;

    private ImageFetcher mImageFetcher;

    private AhaApplication mApplication;

    /**
     * Set at the start of each upload and read by uploadProfilePictureToServer, so these two
     * fields carry the capture time and place between the task's steps.
     */
    private Date mCurrentDate;

    private PlatformGeoLocation mCurrentLocation;

    private LocationManager mLocationManager;

    /**
     * setAhaToolbar must come after setContentView because it looks up the toolbar inside the
     * inflated layout; every button is routed to this activity's single onClick.
     */
    private void initViews()
    {
        setContentView(R.layout.activity_profile_picture_change);
        setAhaToolbar();
        mApplication = (AhaApplication) getApplication();
        mRegularTypeface = FontUtil.getRobotoMedium(getAssets());
        mLightTypeface = FontUtil.getRobotoLight(getAssets());

        mEntryAnimation = AnimationUtils.loadAnimation(this, R.anim.swipe_up_in);
        mExitAnimation = AnimationUtils.loadAnimation(this, R.anim.swipe_down_out);

        mChangeProfilePicButton = (Button) findViewById(R.id.change_profile_picture_button);
        mChooseFromGallaryButton = (Button) findViewById(R.id.choose_gallary_button);
        mChooseCameraButton = (Button) findViewById(R.id.choose_camera_button);
        mCloseOptionsButton = (Button) findViewById(R.id.close_button);
        mProfilePic = (ImageView)findViewById(R.id.profile_picture);
        mOptionsSelector = (ViewGroup) findViewById(R.id.option_selector);

        mChangeProfilePicButton.setTypeface(mLightTypeface);
        mChooseFromGallaryButton.setTypeface(mLightTypeface);
        mChooseCameraButton.setTypeface(mLightTypeface);
        mCloseOptionsButton.setTypeface(mLightTypeface);

        // Panel hiding is deferred to onAnimationEnd so the slide-out animation can finish before
        // the views change visibility.
        mExitAnimation.setAnimationListener(this);
        mChangeProfilePicButton.setOnClickListener(this);
        mCloseOptionsButton.setOnClickListener(this);
        mChooseFromGallaryButton.setOnClickListener(this);
        mChooseCameraButton.setOnClickListener(this);
    }

    /**
     * Makes the layout toolbar the action bar with an empty built-in title, shows the screen title
     * in its own TextView, and sends the back arrow to onBackPressed; onResume calls it again.
     */
    private void setAhaToolbar()
    {
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        if (toolbar != null)
        {
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            toolbarTitle.setText(R.string.change_profile_pic);
            toolbar.setNavigationIcon(R.drawable.ic_left_arrow_orange);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initViews();
        // Enter transition; onPause plays the mirrored pair when the screen leaves.
        overridePendingTransition(R.anim.pull_in_from_right, R.anim.push_out_to_left);

        // The spinner is indeterminate because the upload call reports no progress.
        mUploadingDialog = new ProgressDialog(this);
        mUploadingDialog.setIndeterminate(true);
        mUploadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mUploadingDialog.setMessage(getResources().getString(R.string.uploading_image));

        mLocationManager = (LocationManager)getSystemService(LOCATION_SERVICE);


        // The application context is expected to implement IImageCacheManager, so the fetcher
        // shares the application's image cache.
        ImageCache imageCache = ((IImageCacheManager)getApplicationContext()).getImageCache();
        mImageFetcher = new ImageFetcher(this);
        mImageFetcher.setImageCache(imageCache);
        mImageFetcher.setLoadingImage(R.drawable.profilepic);

        final StringBuilder imagePathInDir = new StringBuilder(PROFILE_IMAGE_DIRECTORY);

        // When there is no session or no settings, the id already held by the application is used
        // unchanged.
        if (null != SessionImpl.getInstance() && null != SessionImpl.getInstance().getSettings())
        {
            mApplication.currentPortraitId = SessionImpl.getInstance().getSettings().getPortraitId();
        }

        // For a portrait id of 42 the path becomes PROFILE_IMAGE_DIRECTORY + "42.jpg", the same
        // name storeProfilePicInFile writes.
        imagePathInDir.append(mApplication.currentPortraitId).append(PROFILE_IMAGE_EXTENSION);
        if (!TextUtils.isEmpty(imagePathInDir.toString()) && new File(imagePathInDir.toString()).exists())
        {
            // The cached file is decoded at full size; if decoding returns null the image view
            // keeps what the layout gave it.
            mProfilePicImage = BitmapFactory.decodeFile(imagePathInDir.toString());
            if (mProfilePicImage != null)
            {
                mProfilePic.setImageBitmap(mProfilePicImage);
            }
        }
        else
        {
            // No local copy, so the image is fetched from the upload server base URL +
            // "/ls/image/" + id + ".jpg", with a tile placeholder until it arrives; this path does
            // not write the local cache file.
            final StringBuilder imagePathFromServer = new StringBuilder(AhaServiceSingleton.getImplInstance().getTargetServerUrl(AhaTargetServerURLs.ID_PROFILE_PICTURE_UPLOAD_URL));

            imagePathFromServer.append("/ls/image/").append(mApplication.currentPortraitId).append(PROFILE_IMAGE_EXTENSION);

            if (!TextUtils.isEmpty(imagePathFromServer.toString()))
            {
                Picasso
                    .get()
                    .load(String.valueOf(imagePathFromServer))
                    .placeholder(R.drawable.aha_tile_300)
                    .into(mProfilePic);
            }
        }
    }

    /**
     * Request codes 103 and 104 match those started from onClick; a cancelled result or any other
     * code does nothing, and an upload starts only once a bitmap exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageFilePath)
    {
        super.onActivityResult(requestCode, resultCode, imageFilePath);
        switch (requestCode)
        {
            // image picked from the gallery
            case 103:
                if (resultCode == RESULT_OK)
                {
                    Uri selectedImageUri = imageFilePath.getData();
                    // This fills mProfilePicImage; if decoding fails, the field is left null.
                    mProfilePicImage = null;
                    decodeLargeBitmapFromInputStream(selectedImageUri);

                    if (mProfilePicImage != null)
                    {
                        new uploadImageInBackground().execute(mProfilePicImage);
                    }
                }
                break;

            // image taken with the camera
            case 104:
                if (resultCode == RESULT_OK)
                {
                    // The camera intent carries no output location, so the result holds the small
                    // bitmap under the "data" extra.
                    Bitmap profilePicImageData = (Bitmap) imageFilePath.getExtras().get("data");
                    // Scaled to a fixed 140 by 140, so a non-square photo is stretched rather than
                    // cropped.
                    mProfilePicImage = Bitmap.createScaledBitmap(profilePicImageData, 140, 140, true);
                    new uploadImageInBackground().execute(mProfilePicImage);
                }
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Decodes the picked image in two passes: the first reads only the dimensions, the second
     * decodes pixels reduced by a sample size fitted to the image view. On any I/O error the stack
     * trace is printed and mProfilePicImage keeps its value, which the caller sets to null
     * beforehand.
     */
    private void decodeLargeBitmapFromInputStream(Uri imageData)
    {
        try
        {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            InputStream stream = getContentResolver().openInputStream(imageData);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();

            // A sample size of 4, for example, keeps one pixel in four along each side, so the
            // bitmap needs about a sixteenth of the memory.
            options.inSampleSize = ImageResizer.calculateInSampleSize(options, mProfilePic.getWidth(), mProfilePic.getHeight());
            options.inJustDecodeBounds = false;
            // A fresh stream is opened because the bounds pass has already read the first one.
            stream = getContentResolver().openInputStream(imageData);
            mProfilePicImage = BitmapFactory.decodeStream(stream, null, options);

            stream.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The toolbar is set up again each time the screen returns to the foreground.
        setAhaToolbar();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The spinner is dismissed whenever the screen is paused, even mid-upload; onPostExecute
        // later cancels it again.
        overridePendingTransition(R.anim.pull_in_from_left, R.anim.push_out_to_right);
        mUploadingDialog.dismiss();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    /**
     * Buttons are told apart by identity. The close button only starts the exit animation, and
     * onAnimationEnd does the actual hiding.
     */
    @Override
    public void onClick(View view)
    {
        if (view.equals(mChangeProfilePicButton))
        {
            mChangeProfilePicButton.setVisibility(View.GONE);
            mOptionsSelector.setVisibility(View.VISIBLE);
            mOptionsSelector.startAnimation(mEntryAnimation);
        }
        else if (view.equals(mCloseOptionsButton))
        {
            mOptionsSelector.startAnimation(mExitAnimation);
        }
        else if (view.equals(mChooseCameraButton))
        {
            final Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, 104);
        }
        else if (view.equals(mChooseFromGallaryButton))
        {
            final Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, 103);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Restores the state before the change button was pressed: panel gone, change button
        // visible.
        mOptionsSelector.setVisibility(View.GONE);
        mChangeProfilePicButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    //Upload and store the profile picture in background
    class uploadImageInBackground extends AsyncTask<Bitmap, Integer, Integer>
    {
        /**
         * Runs off the main thread and uses only the first bitmap passed in. The date and location
         * are captured first because the upload reads them from fields. The upload has to come
         * before storeProfilePicInFile, since the file is named after the new id that onCreate
         * later looks up. The constant 1 returned is not read by onPostExecute.
         */
        @Override
        protected Integer doInBackground(Bitmap... params)
        {
            final Bitmap image = params[0];
            mCurrentDate = new Date();
            mCurrentLocation = getCurrentLocationDetail();
            mApplication.currentPortraitId = uploadProfilePictureToServer(image);

            if (null != SessionImpl.getInstance() && null != SessionImpl.getInstance().getSettings())
            {
                ((SettingsImpl) SessionImpl.getInstance().getSettings()).setPortraitId(mApplication.currentPortraitId);
            }
            storeProfilePicInFile(image);
            return 1;
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the main thread before doInBackground starts.
            mUploadingDialog.show();
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            mUploadingDialog.cancel();
            // Shows the field that holds the bitmap this task was given, not a copy re-read from
            // disk or the server.
            mProfilePic.setImageBitmap(mProfilePicImage);
        }

        /**
         * Get the last known location from the GPS, network or passive provider
         */
        private PlatformGeoLocation getCurrentLocationDetail()
        {
            // Tries the GPS, network and passive providers in that order and keeps the first
            // non-null last known fix; if all three return null, the new PlatformGeoLocation goes
            // out with none of its fields set.
            final PlatformGeoLocation currentGeoLocation = new PlatformGeoLocation();

            Location lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if (lastKnownLocation == null)
            {
                lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (lastKnownLocation == null)
            {
                lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }

            if (lastKnownLocation != null)
            {
                currentGeoLocation.setLatitude(lastKnownLocation.getLatitude());
                currentGeoLocation.setLongitude(lastKnownLocation.getLongitude());
                currentGeoLocation.setSpeed(lastKnownLocation.getSpeed());
                currentGeoLocation.setAccuracy(lastKnownLocation.getAccuracy());
                currentGeoLocation.setAltitude(lastKnownLocation.getAltitude());
                currentGeoLocation.setTime(lastKnownLocation.getTime());
            }

            return currentGeoLocation;
        }

        private void storeProfilePicInFile(Bitmap image)
        {
            // An existing folder is emptied so older portrait files go away; an IOException from
            // cleaning is ignored and the write is still attempted.
            final File profileImageStorageDir = new File(PROFILE_IMAGE_DIRECTORY);
            try
            {
                if (!profileImageStorageDir.exists())
                {
                    // create directory if not exist
                    profileImageStorageDir.mkdirs();
                }
                else
                {
                    FileUtils.cleanDirectory(profileImageStorageDir);
                }
            }
            catch (IOException e)
            {
                // DO Nothing

            }
            try
            {
                final File profileImageFileToWrite = new File(profileImageStorageDir, mApplication.currentPortraitId + PROFILE_IMAGE_EXTENSION);
                OutputStream output = new FileOutputStream(profileImageFileToWrite);
                try
                {
                    // The local copy is saved at quality 100, while the uploaded copy uses 50. Any
                    // failure here is swallowed, so the next onCreate falls back to the server
                    // URL.
                    image.compress(Bitmap.CompressFormat.JPEG, 100, output);
                    output.flush();
                }
                finally
                {
                    output.close();
                }
            }
            catch (Exception e)
            {
                // Do Nothing
            }


        }
        /**
         * Upload the profile picture returned from the camera/gallary
         * to the server
         */
        private Long uploadProfilePictureToServer(Bitmap inputBitmap)
        {
            // Compresses to JPEG at quality 50 in memory and sends the bytes with the date and
            // location fields; the returned Long becomes the new portrait id.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();

            inputBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] b = baos.toByteArray();

            return AhaServiceSingleton.getInstance().requestUploadProfilePic(b, mCurrentDate, mCurrentLocation);
        }
    }
}
