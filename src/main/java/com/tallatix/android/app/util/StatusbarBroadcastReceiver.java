/*
 * Turns button broadcasts from the status bar notification into player commands and footer
 * updates. onReceive maps the intent action to an internal code, loads the player singleton into a
 * field, then calls updateStausbarAction. Play/pause picks play, pause or stop from the playback
 * state and from which actions the current content offers. Like and dislike go through the
 * notification manager; when the parent activity is the filmstrip or content-list screen, its
 * footer is redrawn with the manager's drawables. The like, dislike and close paths need the
 * two-argument constructor, which sets parentActivity.
 */
package com.tallatix.android.app.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.app.dashboard.ContentListViewActivity;
import com.tallatix.android.app.filmstrip.FilmstripViewActivity;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.StationPlayer;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;

/**
 * To handle the actions in status bar notifications
 * 
 */
public class StatusbarBroadcastReceiver extends BroadcastReceiver {

    /**
     * Internal codes passed from onReceive to updateStausbarAction, one per handled intent action.
     */
    private static int SBACTION_PLAYPAUSE = 1;

    private static int SBACTION_LIKE = 2;

    private static int SBACTION_DISLIKE = 3;

    private static int SBACTION_EXIT = 4;

    private static int SBACTION_NEXTTRACK = 5;

   /**
    * Reassigned in each onReceive before dispatch; updateStausbarAction reads it, so it must be
    * called only after that step.
    */
   StationPlayer player;
   /**
    * Activity whose footer is redrawn after like or dislike; set only by the two-argument
    * constructor.
    */
   Activity parentActivity;
    /**
     * Applies like and dislike to the current content and supplies the drawables used for the
     * footer.
     */
    private AhaStatusBarNotificationManager notificationManager;
  

    /**
     * The cast requires the application object to be an AhaApplication.
     */
    public StatusbarBroadcastReceiver(Activity activitycontext,StationPlayer stationplayer) {

        parentActivity = activitycontext;
        AhaApplication mApplication = (AhaApplication) parentActivity.getApplicationContext();
        notificationManager = new AhaStatusBarNotificationManager(parentActivity, mApplication);
    }
    /**
     * Leaves parentActivity and notificationManager null; the like, dislike and close paths need
     * the other constructor.
     */
    public StatusbarBroadcastReceiver(){
    	
    }    
    /**
     * To close the receiver
     */
    public void close() {
        // Unregisters through the application context of parentActivity.
        parentActivity.getApplicationContext().unregisterReceiver(this);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Matched by exact string equality against the manager's action constants; any other
        // action is ignored.
        final String action = intent.getAction();
        AhaApplication mApplication = (AhaApplication) context.getApplicationContext();
        // Fetched before dispatch because updateStausbarAction reads the field rather than taking
        // a parameter.
        player = NewStationPlayerImpl.getInstance();
    
        if (action.equals(AhaStatusBarNotificationManager.ACTION_PLAYPAUSE)) {
            updateStausbarAction(SBACTION_PLAYPAUSE);
        } else if (action.equals(AhaStatusBarNotificationManager.ACTION_LIKE)) {
            updateStausbarAction(SBACTION_LIKE);
        } else if (action.equals(AhaStatusBarNotificationManager.ACTION_DISLIKE)) {
            updateStausbarAction(SBACTION_DISLIKE);
        } else if (action.equals(AhaStatusBarNotificationManager.ACTION_EXIT)) {
            updateStausbarAction(SBACTION_EXIT);
        } else if (action.equals(AhaStatusBarNotificationManager.ACTION_NEXTTRACK)) {
            updateStausbarAction(SBACTION_NEXTTRACK);
        }

    }

    /**
     * To update the action of status bar notification
     * @param actiontype
     */
    private void updateStausbarAction(int actiontype) {

        if (actiontype == SBACTION_PLAYPAUSE) {

        	// Any state other than playing or buffering, such as paused or stopped, is treated as
        	// a request to play.
        	if ((player.getPlaybackState() != PlaybackState.PLAYBACK_STATE_PLAYING && player.getPlaybackState() != PlaybackState.PLAYBACK_STATE_BUFFERING)) {

                Content content = player.getCurrentContent();
                if (content != null) {

                    // Play is requested if the content offers PAUSE or STOP; if both are NA, or
                    // there is no current content, nothing is sent.
                    if (content.getActionDefinition(ContentAction.PAUSE).getAvailability() != ActionAvailability.NA) {
                        player.requestPlayerPlayAction(null);
                    } else if (content.getActionDefinition(ContentAction.STOP).getAvailability() != ActionAvailability.NA) {
                        player.requestPlayerPlayAction(null);
                    }
                }
            } else {
               
                Content content = player.getCurrentContent();
                if (content != null) {

                    // While playing or buffering, pause is preferred; stop is sent only when PAUSE
                    // is NA but STOP is available.
                    if (content.getActionDefinition(ContentAction.PAUSE).getAvailability() != ActionAvailability.NA) {
                        player.requestPlayerPauseAction(null);
                    } else if (content.getActionDefinition(ContentAction.STOP).getAvailability() != ActionAvailability.NA) {
                        player.requestPlayerStopAction(null);
                    }
                }

            }
        } else if (actiontype == SBACTION_LIKE) {

            // The class is matched by simple name, ignoring case, before any cast. On the two
            // footer screens false is passed and the footer is redrawn; elsewhere true is passed
            // and no footer is touched.
            if (parentActivity.getClass().getSimpleName().equalsIgnoreCase("FilmstripViewActivity")
                    || parentActivity.getClass().getSimpleName().equalsIgnoreCase("ContentListViewActivity")) {
                notificationManager.updateLikeInActivity(player.getCurrentContent(), false);
                Drawable likedrawable = notificationManager.getlikeforActivity();
                Drawable dislikedrawable = notificationManager.getDislikeforActivity();

                // The drawables are read after the update call, so the footer shows the state that
                // call produced.
                if (parentActivity.getClass().getSimpleName().equalsIgnoreCase("FilmstripViewActivity")) {

                    ((FilmstripViewActivity) parentActivity).setActionsOnFooter(likedrawable, dislikedrawable);

                } else if (parentActivity.getClass().getSimpleName().equalsIgnoreCase("ContentListViewActivity")) {

                    ((ContentListViewActivity) parentActivity).setActionsOnFooter(likedrawable, dislikedrawable);

                }

            } else {
                notificationManager.updateLikeInActivity(player.getCurrentContent(), true);
            }

        } else if (actiontype == SBACTION_DISLIKE) {

            // Same flow as like, using the manager's dislike update.
            if (parentActivity.getClass().getSimpleName().equalsIgnoreCase("FilmstripViewActivity")
                    || parentActivity.getClass().getSimpleName().equalsIgnoreCase("ContentListViewActivity")) {

                notificationManager.updateDislikeInActivity(player.getCurrentContent(), false);
                Drawable likedrawable = notificationManager.getlikeforActivity();
                Drawable dislikedrawable = notificationManager.getDislikeforActivity();

                if (parentActivity.getClass().getSimpleName().equalsIgnoreCase("FilmstripViewActivity")) {

                    ((FilmstripViewActivity) parentActivity).setActionsOnFooter(likedrawable, dislikedrawable);

                } else if (parentActivity.getClass().getSimpleName().equalsIgnoreCase("ContentListViewActivity")) {

                    ((ContentListViewActivity) parentActivity).setActionsOnFooter(likedrawable, dislikedrawable);

                }

            } else {
                notificationManager.updateDislikeInActivity(player.getCurrentContent(), true);
            }

        } else if (actiontype == SBACTION_NEXTTRACK) {

            // Next track is a forward request with a null argument.
            player.requestPlayerForwardAction(null);
        }

    }

}
