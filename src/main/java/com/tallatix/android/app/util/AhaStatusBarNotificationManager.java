/*
 * Builds one ongoing status-bar notification for the playing content and keeps it updated.
 * sendStatusbarNotification stores the content, and createStatusbarNotification fills a
 * RemoteViews layout with artwork, station and content titles, and broadcast PendingIntents for
 * the buttons; the result is then posted under NOTIFICATION_ID. The like/dislike, play/pause and
 * re-post methods change the static mNotification's contentView and post it again, so
 * sendStatusbarNotification has to run before any of them. Like/dislike icons live in static
 * bitmaps, filled by setLikeDislikeImages or by downloading the action icon URLs, with bundled
 * thumb drawables as fallback; the chosen images are also saved for an activity to read.
 * createStatusBarBitmap resizes every image before it is placed in the views.
 */
package com.tallatix.android.app.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.app.R;
import com.tallatix.android.app.login.WelcomePageActivity;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.ImageCachePolicy;
import com.tallatix.java.sdk.enums.LikeStatus;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Instances share the static notification and icon bitmaps, so a second instance rebuilds and
 * re-posts the same notification under the same id.
 */
public class AhaStatusBarNotificationManager {

	private AhaApplication mApplication;
	private static Notification mStatusbarNotification;
	private PendingIntent mPendingIntent;
	private NotificationManager mNotificationManager;
	private Context context;
	private StationPlayer player;
	/**
	 * The single id passed to every notify and cancel call here, so each post replaces the
	 * previous notification instead of adding another.
	 */
	public static int NOTIFICATION_ID = 4321987;
	/**
	 * The content the notification currently shows. sendStatusbarNotification and the like/dislike
	 * update methods set it, and view building and icon choice read it.
	 */
	private Content currentcontent;
	/**
	 * Image kinds for createStatusBarBitmap: content artwork is redrawn onto a new canvas, while
	 * action icons are only scaled.
	 */
	private static int IMAGE_CONTENT = 1;
	private static int IMAGE_ACTIONICON = 2;
	PendingIntent pendingIntentPlaypause;

	/**
	 * Broadcast actions fired by the notification buttons. The intents name no component, so a
	 * receiver registered for these strings has to handle them.
	 */
	public static String ACTION_PLAYPAUSE = "com.tallatix.statusbarNotification.playpause";
	public static String ACTION_LIKE = "com.tallatix.statusbarNotification.like";
	public static String ACTION_DISLIKE = "com.tallatix.statusbarNotification.dislike";
	public static String ACTION_EXIT = "com.tallatix.statusbarNotification.exit";
	public static String ACTION_NEXTTRACK = "com.tallatix.statusbarNotification.nexttrack";

	/**
	 * Server-supplied like/dislike icons, already scaled to 30x30. Null means the bundled thumb
	 * drawable is used instead. They are static, so all instances share them.
	 */
	private static Bitmap likeIcon;
	private static Bitmap likeIconPressed;
	private static Bitmap dislikeIcon;
	private static Bitmap dislikeIconPressed;
	/**
	 * The last like/dislike drawables shown by the update methods, kept so an activity can show
	 * the same images through the getters.
	 */
	private Drawable likedrawable;
	private Drawable dislikedrawable;

	/**
	 * The one notification built and changed here. It is null until createStatusbarNotification
	 * runs, and isNotificationCreated reports exactly that.
	 */
	static Notification mNotification;

	public AhaStatusBarNotificationManager(Context con, AhaApplication ahaApplication) {
		mApplication = ahaApplication;
		if (con != null)
			context = con;
		player = NewStationPlayerImpl.getInstance();
		// Tapping the notification body opens WelcomePageActivity as a home-screen launch would,
		// using the MAIN action and LAUNCHER category.
		Intent notificationIntent = new Intent(context, WelcomePageActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		mNotificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

	}

	/**
	 * Builds a fresh notification for currentcontent, which must be non-null because its action
	 * definitions are read without a guard. It resets the four static action icons to null first,
	 * so later like/dislike updates fall back to bundled drawables until icons are set or
	 * downloaded again. It returns true whenever it completes, since mNotification has just been
	 * assigned.
	 */
	private boolean createStatusbarNotification() {

		likeIcon = null;
		dislikeIcon = null;	
		likeIconPressed = null;
		dislikeIconPressed = null;

		mNotification = new Notification(R.drawable.icon_statusbar, null, System.currentTimeMillis());
		// Together, NO_CLEAR and ONGOING stop the user from dismissing the notification, so it
		// stays until cancelNotification removes it.
		mNotification.flags |= Notification.FLAG_NO_CLEAR;
		mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
		Intent notificationPlayPauseIntent = new Intent(ACTION_PLAYPAUSE);
		Intent notificationLikeIntent = new Intent(ACTION_LIKE);
		Intent notificationDislikeIntent = new Intent(ACTION_DISLIKE);
		Intent notificationExitIntent = new Intent(ACTION_EXIT);
		Intent notificationNextTrackIntent = new Intent(ACTION_NEXTTRACK);
		// Every PendingIntent uses request code 0 but a different action string, so each button
		// gets its own PendingIntent. FLAG_UPDATE_CURRENT updates the existing one on repeated
		// builds.
		PendingIntent pendingIntentPlaypause = PendingIntent.getBroadcast(context, 0, notificationPlayPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent pendingIntentLike = PendingIntent.getBroadcast(context, 0, notificationLikeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent pendingIntentDislike = PendingIntent.getBroadcast(context, 0, notificationDislikeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent.getBroadcast(context, 0, notificationExitIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent pendingIntentNextTrack = PendingIntent.getBroadcast(context, 0, notificationNextTrackIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The layout depends on the FORWARD action: any availability other than NA selects
		// statusbarnoactions, and NA selects statusbar.
		if (currentcontent.getActionDefinition(ContentAction.FORWARD).getAvailability() != ActionAvailability.NA) {
			mNotification.contentView = new RemoteViews(
					context.getPackageName(),
					R.layout.statusbarnoactions);
		} else {
			mNotification.contentView = new RemoteViews(
					context.getPackageName(),
					R.layout.statusbar);

		}

		// Artwork order: the content image, else the station icon, else the bundled generic image.
		// Each is redrawn at 70x70. If reading the content URL throws, imageurl stays null and the
		// station icon is tried.
		URL imageurl = null;
		try {
			imageurl = currentcontent.getContentImageURL();
		} catch (Exception e) {

		}
		Bitmap pic = null;
		if (imageurl != null) {
			// createStatusBarBitmap recycles the bitmap it is given, so pic is replaced by the new
			// 70x70 copy and the fetched bitmap must not be used again.
			pic = (Bitmap) mApplication.imageFactory.getImageFromURL(imageurl, ImageCachePolicy.LONG_TERM);
			pic = createStatusBarBitmap(pic, IMAGE_CONTENT, 70, 70);

		} else {
			// fall back to the station icon, then to the bundled generic image
			URL stationIconURL = null;
			try {
				// A malformed icon URL string is caught and leaves stationIconURL null, which
				// drops through to the bundled image.
				stationIconURL = new URL(player.getStation().getStationDescription().getIconURL());
			} catch (MalformedURLException e) {

			}
			if (stationIconURL != null) {
				pic = (Bitmap) mApplication.imageFactory.getImageFromURL(stationIconURL, ImageCachePolicy.LONG_TERM);
				pic = createStatusBarBitmap(pic, IMAGE_CONTENT, 70, 70);
			} else {
				pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.generic_300);
				pic = createStatusBarBitmap(pic, IMAGE_CONTENT, 70, 70);
			}
		}

		// A lookup that throws leaves its title null, and a null title is shown as "Title not
		// available" below.
		String stationTitle=null;
		try{
			stationTitle = player.getStation().getStationDescription().getTitleName();
		}catch(Exception e){

		}		
		String titleContent=null;
		try{
			titleContent = currentcontent.getTitle();
		}catch(Exception e){

		}

		// Each button id is bound to its broadcast, and the body tap uses the launcher
		// PendingIntent built in the constructor.
		mNotification.contentView.setOnClickPendingIntent(R.id.btnplaypause,
				pendingIntentPlaypause);
		mNotification.contentView.setOnClickPendingIntent(R.id.btnlike,
				pendingIntentLike);
		mNotification.contentView.setOnClickPendingIntent(R.id.btndislike,
				pendingIntentDislike);
		mNotification.contentView.setOnClickPendingIntent(R.id.btnnexttrack,
				pendingIntentNextTrack);
		mNotification.contentIntent = mPendingIntent;

		if (stationTitle != null) {
			mNotification.contentView.setTextViewText(R.id.titleStation,
					stationTitle);
		} else {
			mNotification.contentView.setTextViewText(R.id.titleStation,
					"Title not available");
		}

		if (titleContent != null) {
			mNotification.contentView.setTextViewText(R.id.titleContent,
					titleContent);
		} else {
			mNotification.contentView.setTextViewText(R.id.titleContent,
					"Title not available");
		}

		mNotification.contentView.setImageViewBitmap(R.id.imageStation,
				pic);
		return (mNotification != null);
	}

	/**
	 * Fetches the normal and pressed like/dislike icons from currentcontent's action definitions
	 * through the long-term image cache and scales each to 30x30. It reads currentcontent, not the
	 * parameter. If a URL lookup throws, that icon keeps whatever value it already had.
	 */
	private void downloadLikeDislikeImage(StationPlayer player) {
		URL url = null;
		Content content = currentcontent;
		try {
			url = content.getActionDefinition(ContentAction.LIKE)
					.getIconURL();
		} catch (Exception e) {

		}

		if (url != null) {
			likeIcon = (Bitmap)mApplication.imageFactory.getImageFromURL(url, ImageCachePolicy.LONG_TERM);
			likeIcon = createStatusBarBitmap(likeIcon, IMAGE_ACTIONICON, 30, 30);
		}
		// url is reset before each lookup, so a failed lookup cannot fetch the previous icon's URL
		// again.
		url = null;
		try {
			url = content.getActionDefinition(ContentAction.LIKE)
					.getIconURLPressed();
		} catch (Exception e) {

		}
		if (url != null) {
			likeIconPressed = (Bitmap)mApplication.imageFactory.getImageFromURL(url, ImageCachePolicy.LONG_TERM);
			likeIconPressed = createStatusBarBitmap(likeIconPressed, IMAGE_ACTIONICON, 30, 30);
		}

		url = null;
		try {
			url = content.getActionDefinition(ContentAction.DISLIKE)
					.getIconURL();
		} catch (Exception e) {

		}
		if (url != null) {
			dislikeIcon = (Bitmap)mApplication.imageFactory.getImageFromURL(url, ImageCachePolicy.LONG_TERM);
			dislikeIcon = createStatusBarBitmap(dislikeIcon, IMAGE_ACTIONICON, 30, 30);
		}

		url = null;
		try {
			url = content.getActionDefinition(ContentAction.DISLIKE)
					.getIconURLPressed();
		} catch (Exception e) {

		}
		if (url != null) {
			dislikeIconPressed = (Bitmap)mApplication.imageFactory.getImageFromURL(url, ImageCachePolicy.LONG_TERM);
			dislikeIconPressed = createStatusBarBitmap(dislikeIconPressed, IMAGE_ACTIONICON, 30, 30);
		}
	}

	/**
	 * Has to run before the update methods. It stores content, rebuilds the notification, picks
	 * the play/pause image and posts it. PAUSE availability shows pause_button and otherwise STOP
	 * shows stop_button; if neither is available, the button keeps the layout's own image.
	 */
	public void sendStatusbarNotification(final Content content) {		
		currentcontent = content;
		boolean status = createStatusbarNotification();
		if (status) {		
			if (currentcontent.getActionDefinition(ContentAction.PAUSE)
					.getAvailability() != ActionAvailability.NA) {
				mNotification.contentView.setImageViewResource(R.id.btnplaypause, R.drawable.pause_button);
			} else if (currentcontent.getActionDefinition(ContentAction.STOP).getAvailability() != ActionAvailability.NA) {
				mNotification.contentView.setImageViewResource(R.id.btnplaypause, R.drawable.stop_button);
			}						
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}
	}

	/**
	 * Changes nothing unless all four bitmaps are non-null. Otherwise each is scaled to 30x30 into
	 * the static fields, and the inputs are not recycled because the action-icon path only scales.
	 * createStatusbarNotification clears these fields, so this call must come after
	 * sendStatusbarNotification to take effect.
	 */
	public void setLikeDislikeImages(Bitmap unpressedLike, Bitmap unpressedDislike,Bitmap likePressed,
			Bitmap dislikePressed) {  
		if(unpressedLike == null || unpressedDislike == null || likePressed == null || dislikePressed == null){
			return;  
		}
		else{
			likeIcon = createStatusBarBitmap(unpressedLike, IMAGE_ACTIONICON, 30, 30);
			dislikeIcon = createStatusBarBitmap(unpressedDislike, IMAGE_ACTIONICON, 30, 30);
			likeIconPressed = createStatusBarBitmap(likePressed, IMAGE_ACTIONICON, 30, 30);
			dislikeIconPressed = createStatusBarBitmap(dislikePressed, IMAGE_ACTIONICON, 30, 30);
		}
	}



	/**
	 * Acts only for the "likedislike" type (case-insensitive); every other type returns the
	 * notification unchanged. LIKE shows the pressed like and normal dislike icons, DISLIKE shows
	 * the reverse, and any other status shows both normal. Fallback drawables are scaled to 50x50,
	 * while server icons are 30x30.
	 */
	private Notification setLikeDislikeStatus(Notification mNotification,String like_type) {
		if(like_type.equalsIgnoreCase("noactions")){

		}else if(like_type.equalsIgnoreCase("likedislike")){
			if (currentcontent != null) {
				if (currentcontent.getLikeStatus() == LikeStatus.LIKE) {
					if (likeIconPressed != null) {
						mNotification.contentView.setImageViewBitmap(
								R.id.btnlike, likeIconPressed);
					} else {
						Drawable likedrawable = context.getResources()
								.getDrawable(
										R.drawable.i_player_thumbs_up_pressed);
						// The cast requires each thumb resource to load as a BitmapDrawable.
						Bitmap bitmapice_like =((BitmapDrawable)likedrawable).getBitmap();
						bitmapice_like = createStatusBarBitmap(bitmapice_like, IMAGE_ACTIONICON, 50, 50);										
						mNotification.contentView.setImageViewBitmap(R.id.btnlike, bitmapice_like);						
					}
					if (dislikeIcon != null) {
						mNotification.contentView.setImageViewBitmap(
								R.id.btndislike, dislikeIcon);
					} else {
						Drawable dislikedrawable = context.getResources()
								.getDrawable(
										R.drawable.i_player_thumbs_down_unpressed);										
						Bitmap bitmapice_dislike =((BitmapDrawable)dislikedrawable).getBitmap();
						bitmapice_dislike = createStatusBarBitmap(bitmapice_dislike, IMAGE_ACTIONICON, 50, 50);										
						mNotification.contentView.setImageViewBitmap(R.id.btndislike, bitmapice_dislike);						
					}
				} else if (currentcontent.getLikeStatus() == LikeStatus.DISLIKE) {
					if (likeIcon != null) {
						mNotification.contentView.setImageViewBitmap(
								R.id.btnlike, likeIcon);
					} else {
						Drawable likedrawable = context.getResources()
								.getDrawable(
										R.drawable.i_player_thumbs_up_unpressed);										
						Bitmap bitmapice_like =((BitmapDrawable)likedrawable).getBitmap();
						bitmapice_like = createStatusBarBitmap(bitmapice_like, IMAGE_ACTIONICON, 50, 50);										
						mNotification.contentView.setImageViewBitmap(R.id.btnlike, bitmapice_like);						
					}
					if (dislikeIconPressed != null) {
						mNotification.contentView.setImageViewBitmap(
								R.id.btndislike, dislikeIconPressed);
					} else {
						Drawable dislikedrawable = context.getResources()
								.getDrawable(
										R.drawable.i_player_thumbs_down_pressed);										
						Bitmap bitmapice_dislike =((BitmapDrawable)dislikedrawable).getBitmap();
						bitmapice_dislike = createStatusBarBitmap(bitmapice_dislike, IMAGE_ACTIONICON, 50, 50);										
						mNotification.contentView.setImageViewBitmap(R.id.btndislike, bitmapice_dislike);						
					}
				} else {
					if (likeIcon != null) {
						mNotification.contentView.setImageViewBitmap(
								R.id.btnlike, likeIcon);
					} else {
						Drawable likedrawable = context.getResources()
								.getDrawable(
										R.drawable.i_player_thumbs_up_unpressed);										
						Bitmap bitmapice_like =((BitmapDrawable)likedrawable).getBitmap();
						bitmapice_like = createStatusBarBitmap(bitmapice_like, IMAGE_ACTIONICON, 50, 50);										
						mNotification.contentView.setImageViewBitmap(R.id.btnlike, bitmapice_like);						
					}
					if (dislikeIcon != null) {
						mNotification.contentView.setImageViewBitmap(
								R.id.btndislike, dislikeIcon);
					} else {
						Drawable dislikedrawable = context.getResources()
								.getDrawable(
										R.drawable.i_player_thumbs_down_unpressed);										
						Bitmap bitmapice_dislike =((BitmapDrawable)dislikedrawable).getBitmap();
						bitmapice_dislike = createStatusBarBitmap(bitmapice_dislike, IMAGE_ACTIONICON, 50, 50);										
						mNotification.contentView.setImageViewBitmap(R.id.btndislike, bitmapice_dislike);						
					}
				}
			}	
		}else if(like_type.equalsIgnoreCase("like")){
			
		}else if(like_type.equalsIgnoreCase("dislike")){
			
		}
		return mNotification;
	}


	/**
	 * Sets currentcontent to content. For "like" (case-insensitive), it shows the pressed like and
	 * normal dislike icons when the status is LIKE, and otherwise resets only the like button.
	 * "cancellike" (exact case) resets the like button. Every image shown is also saved for the
	 * activity getters. Example: status "LIKE" on liked content passes the first test but fails
	 * the exact equals on the next line, so the like button is reset.
	 */
	private Notification updateLikeAction(Notification mNotification,Content content, String status) {		
		currentcontent = content;
		if (currentcontent != null) {
			if (status.equalsIgnoreCase("like")) {				
				if (currentcontent.getLikeStatus() == LikeStatus.LIKE && status.equals("like")) {	
					if (likeIconPressed != null) {						
						mNotification.contentView.setImageViewBitmap(
								R.id.btnlike, likeIconPressed);
						// The activity receives a drawable that wraps the same bitmap now shown in
						// the notification.
						setLikeforActivity(new BitmapDrawable(likeIconPressed)); 
					} else {
						Drawable likedrawable = context.getResources()
								.getDrawable(
										R.drawable.i_player_thumbs_up_pressed);			
						Bitmap bitmapice_like =((BitmapDrawable)likedrawable).getBitmap();
						bitmapice_like = createStatusBarBitmap(bitmapice_like, IMAGE_ACTIONICON, 50, 50);										
						mNotification.contentView.setImageViewBitmap(R.id.btnlike, bitmapice_like);
						setLikeforActivity(likedrawable);
					}
					if (dislikeIcon != null) {
						mNotification.contentView.setImageViewBitmap(
								R.id.btndislike, dislikeIcon);		
						setDislikeforActivity(new BitmapDrawable(dislikeIcon));
					} else {
						Drawable dislikedrawable = context.getResources()
								.getDrawable(
										R.drawable.i_player_thumbs_down_unpressed);										
						Bitmap bitmapice_dislike =((BitmapDrawable)dislikedrawable).getBitmap();
						bitmapice_dislike = createStatusBarBitmap(bitmapice_dislike, IMAGE_ACTIONICON, 50, 50);										
						mNotification.contentView.setImageViewBitmap(R.id.btndislike, bitmapice_dislike);
						setDislikeforActivity(dislikedrawable);
					}
				} else {
					if (likeIcon != null) {
						mNotification.contentView.setImageViewBitmap(
								R.id.btnlike, likeIcon);
						setLikeforActivity(new BitmapDrawable(likeIcon));
					} else {
						Drawable likedrawable = context.getResources()
								.getDrawable(
										R.drawable.i_player_thumbs_up_unpressed);										
						Bitmap bitmapice_like =((BitmapDrawable)likedrawable).getBitmap();
						bitmapice_like = createStatusBarBitmap(bitmapice_like, IMAGE_ACTIONICON, 50, 50);										
						mNotification.contentView.setImageViewBitmap(R.id.btnlike, bitmapice_like);
						setLikeforActivity(likedrawable);
					}
				}

			}else if(status.equals("cancellike")){
				if (likeIcon != null) {
					mNotification.contentView.setImageViewBitmap(
							R.id.btnlike, likeIcon);
					setLikeforActivity(new BitmapDrawable(likeIcon));
				} else {
					Drawable likedrawable = context.getResources()
							.getDrawable(
									R.drawable.i_player_thumbs_up_unpressed);										
					Bitmap bitmapice_like =((BitmapDrawable)likedrawable).getBitmap();
					bitmapice_like = createStatusBarBitmap(bitmapice_like, IMAGE_ACTIONICON, 50, 50);										
					mNotification.contentView.setImageViewBitmap(R.id.btnlike, bitmapice_like);
					setLikeforActivity(likedrawable);
				}
			}		
		}		
		return mNotification;
	}

	/**
	 * Mirrors updateLikeAction for the dislike button. Here both "dislike" and "canceldislike" are
	 * matched by exact, case-sensitive equals. content and mNotification must be non-null whenever
	 * a branch runs.
	 */
	private Notification updateDislikeAction(Notification mNotification,Content content, String status){
		currentcontent = content;		
		if(currentcontent != null){
			if(status.equals("dislike")) {				
				if(currentcontent.getLikeStatus() == LikeStatus.DISLIKE){
					if(dislikeIconPressed != null) {						
						mNotification.contentView.setImageViewBitmap(R.id.btndislike,dislikeIconPressed);
						setDislikeforActivity(new BitmapDrawable(dislikeIconPressed)); 
					} else {
						Drawable dislikedrawable = context.getResources().getDrawable(R.drawable.i_player_thumbs_down_pressed);										
						Bitmap bitmapice_dislike =((BitmapDrawable)dislikedrawable).getBitmap();
						bitmapice_dislike = createStatusBarBitmap(bitmapice_dislike, IMAGE_ACTIONICON, 50, 50);										
						mNotification.contentView.setImageViewBitmap(R.id.btndislike, bitmapice_dislike);
						setDislikeforActivity(dislikedrawable);
					}
					if(likeIcon != null) {
						mNotification.contentView.setImageViewBitmap(R.id.btnlike,likeIcon);
						setLikeforActivity(new BitmapDrawable(likeIcon));
					} else {
						Drawable likedrawable = context.getResources().getDrawable(R.drawable.i_player_thumbs_up_unpressed);										
						Bitmap bitmapice_like =((BitmapDrawable)likedrawable).getBitmap();
						bitmapice_like = createStatusBarBitmap(bitmapice_like, IMAGE_ACTIONICON, 50, 50);										
						mNotification.contentView.setImageViewBitmap(R.id.btnlike, bitmapice_like);
						setLikeforActivity(likedrawable);
					}
				} else {
					if(dislikeIcon != null) {
						mNotification.contentView.setImageViewBitmap(R.id.btndislike,dislikeIcon);	
						setDislikeforActivity(new BitmapDrawable(dislikeIcon));
					} else {
						Drawable dislikedrawable = context.getResources().getDrawable(R.drawable.i_player_thumbs_down_unpressed);										
						Bitmap bitmapice_dislike =((BitmapDrawable)dislikedrawable).getBitmap();
						bitmapice_dislike = createStatusBarBitmap(bitmapice_dislike, IMAGE_ACTIONICON, 50, 50);										
						mNotification.contentView.setImageViewBitmap(R.id.btndislike, bitmapice_dislike);
						setDislikeforActivity(dislikedrawable);
					}
				}

			}else if(status.equals("canceldislike")){
				if(dislikeIcon != null) {
					mNotification.contentView.setImageViewBitmap(R.id.btndislike,dislikeIcon);
					setDislikeforActivity(new BitmapDrawable(dislikeIcon));
				} else {
					Drawable dislikedrawable = context.getResources().getDrawable(R.drawable.i_player_thumbs_down_unpressed);										
					Bitmap bitmapice_dislike =((BitmapDrawable)dislikedrawable).getBitmap();
					bitmapice_dislike = createStatusBarBitmap(bitmapice_dislike, IMAGE_ACTIONICON, 50, 50);										
					mNotification.contentView.setImageViewBitmap(R.id.btndislike, bitmapice_dislike);
					setDislikeforActivity(dislikedrawable);
				}
			}

		}
		return mNotification;
	}

	private void setLikeforActivity(Drawable drawable) {
		this.likedrawable = drawable;
	}

	/**
	 * Returns null until an update method has stored a drawable.
	 */
	public Drawable getlikeforActivity() {
		return this.likedrawable;
	}

	private void setDislikeforActivity(Drawable drawable) {
		this.dislikedrawable = drawable;
	}

	public Drawable getDislikeforActivity() {
		return this.dislikedrawable;
	}

	/**
	 * Requests the like action, then redraws the buttons as for "like". The pressed icon appears
	 * only if getLikeStatus already reports LIKE when updateLikeAction runs. With status true the
	 * notification is re-posted; with false only the stored view changes, and it appears on the
	 * next notify.
	 */
	public void updateLikeInActivity(Content content,boolean status){
		if(status){  
			content.requestContentLikeAction(null);				
			mNotification = updateLikeAction(mNotification,content,"like");		
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);			
		}else{
			content.requestContentLikeAction(null);			
			mNotification = updateLikeAction(mNotification,content,"like");
		}	
	}

	/**
	 * Re-posts the current view, for example after an activity update with status false. Does
	 * nothing before the first build.
	 */
	public void updateNotification(){   
		if(mNotification != null){
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		}

	}

	/**
	 * Dislike counterpart of updateLikeInActivity, with the same meaning for status.
	 */
	public void updateDislikeInActivity(Content content,boolean status){  
		if(status){
			content.requestContentDislikeAction(null);				
			mNotification = updateDislikeAction(mNotification,content,"dislike");	
			mNotificationManager.notify(NOTIFICATION_ID, mNotification);			
		}else{   
			content.requestContentDislikeAction(null);	
			mNotification = updateDislikeAction(mNotification,content,"dislike");
		}	
	}

	/**
	 * icon_id is a drawable resource for the play/pause button. mNotification must already be
	 * built.
	 */
	public void updateNotificationPlayerAction(int icon_id) {

		mNotification.contentView.setImageViewResource(R.id.btnplaypause,
				icon_id);
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	/**
	 * mNotification stays assigned after cancelling, so isNotificationCreated still returns true
	 * and updateNotification would post it again.
	 */
	public void cancelNotification() {
		
		 // cancel the notification
		mNotificationManager.cancel(NOTIFICATION_ID);		
	}

	/**
	 * status goes straight to updateLikeAction. "like" and "cancellike" change the buttons; any
	 * other string re-posts the notification unchanged.
	 */
	public void updateNotificationLikeAction(Content content, String status) {
		mNotification = updateLikeAction(mNotification,content,status);		
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	public void updateNotificationDisLikeAction(Content content, String status) {
		mNotification = updateDislikeAction(mNotification,content,status);		
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);		
	}
   
	public boolean isNotificationCreated(){
		if(mNotification != null)
			return true;
		else
			return false;
		
	}

	/**
	 * refBitmap must be non-null. For IMAGE_CONTENT, the whole source is stretched into a new
	 * dest_Width x dest_Height ARGB_8888 bitmap with the source density, and the source is
	 * recycled. For example, a 300x200 image becomes 70x70 without keeping its aspect ratio. For
	 * IMAGE_ACTIONICON, an unfiltered scaled copy is returned and the source is left alone.
	 */
	private Bitmap createStatusBarBitmap(Bitmap refBitmap, int image_type,int dest_Width, int dest_Height) {
		Bitmap imageWithOverlayBitmap = null;
		int originalHeight = refBitmap.getHeight();
		int originalWidth = refBitmap.getWidth();			
		int originalDensity = refBitmap.getDensity();
		Rect originalRect = new Rect(0, 0, originalWidth, originalHeight);
		if(image_type == IMAGE_CONTENT){
			imageWithOverlayBitmap = Bitmap.createBitmap(dest_Width, dest_Height, Bitmap.Config.ARGB_8888);  
			imageWithOverlayBitmap.setDensity(originalDensity);
		}
		else if(image_type == IMAGE_ACTIONICON){			
			imageWithOverlayBitmap = Bitmap.createScaledBitmap(refBitmap, dest_Width, dest_Height, false);	
			return imageWithOverlayBitmap;
		}

		RectF destinationRect = new RectF(0, 0,
				imageWithOverlayBitmap.getWidth(),
				imageWithOverlayBitmap.getHeight());		
		Canvas canvas = new Canvas(imageWithOverlayBitmap);		
		Paint paint = new Paint();
		// The new bitmap starts fully transparent, so any area the source's alpha leaves uncovered
		// stays clear.
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(destinationRect, paint);
		canvas.drawBitmap(refBitmap, originalRect, destinationRect, null);
		// Recycling frees the source pixels, so no caller may draw refBitmap after an
		// IMAGE_CONTENT call.
		refBitmap.recycle();  
		return imageWithOverlayBitmap;
	}

	/**
	 * Wraps downloadLikeDislikeImage so the network fetches can run on another thread. The results
	 * land in the static icon fields, which the next like/dislike update reads.
	 */
	class DownnloadLikeDislikeimages implements Runnable {

		@Override
		public void run() {
			downloadLikeDislikeImage(player);
		}
	}

}
