/*
 * Runs voice control for the app's station screens, wrapping an Android SpeechRecognizer in one
 * shared instance from getInstanceof, with listenToSpeech starting each session. Recognizer
 * callbacks, a quiet-check thread (MeasureSound) and one-shot timers all change the same flags.
 * The timers and the thread post codes to vrHandler so that dialog, sound and recognizer work runs
 * on the handler's thread. The top recognized phrase is matched in startProcessingSpeech against
 * command words and then against preset, LBS and quick-mix station names, and the first hit is
 * acted on in the calling activity. A failure shows an error dialog and retries once;
 * releaseVRResources tears everything down and clears the shared instance.
 */
package com.tallatix.android.app.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.filmstrip.FilmstripViewActivity;
import com.tallatix.android.app.util.TTSHelper;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.java.sdk.Content;
import com.tallatix.java.sdk.Station;
import com.tallatix.java.sdk.enums.ActionAvailability;
import com.tallatix.java.sdk.enums.ContentAction;
import com.tallatix.java.sdk.enums.PlaybackState;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered as the recognizer's listener, so all recognition callbacks arrive here; only
 * getInstanceof creates it.
 */
public class VRListener implements RecognitionListener
{
	/**
	 * Codes used both as vrHandler message what values and as showVRDialog states; VR_ERROR and
	 * VR_WORKING serve in both roles.
	 */
	private   	 static  final int VR_READY = 0;
	private  	 static  final int VR_BUFFERRECEIVED = 1;
	private 	 static  final int VR_RMSCHANGED =2;
	private 	 static  final int VR_BEGINNINGOFSPEECH =3;
	private 	 static  final int VR_ENDSPEECH =4 ;
	private 	 static  final int VR_ERROR =5;
	private 	 static  final int VR_STARTINGUP=6;
	private 	 static  final int VR_WORKING=7;
	private      static  final int VR_STARTLISTENINGAGAIN =11;
	private 	 static  final int VR_ONRESULT_EXPLICIT=12;
	private 	 static  final int VR_ONENDOFSPEECH_EXPLICIT=13;
	private 	 static  final int VR_PAUSEPLAYER=14;
	private 	 static  final int VR_DISMISSDIALOG = 15;
	/**
	 * Static and recreated for every listening session; it is destroyed and nulled once results
	 * are processed or resources are released.
	 */
	private      static  SpeechRecognizer speechRecognizer;
	/**
	 * Cleared by releaseVRResources, so the next getInstanceof builds a fresh instance with new
	 * arguments.
	 */
	private 	 static  VRListener vrlistener;
	/**
	 * True while the MeasureSound loop runs; clearing it from another thread ends that loop early,
	 * hence volatile.
	 */
	volatile boolean isRunning;
	/**
	 * Set before the TTS thread starts and cleared by that thread when it finishes, so only one
	 * spoken reply runs at a time.
	 */
	boolean isttsRunning;
	/**
	 * Makes stopListening and the explicit end-of-speech message act only once per session; both
	 * listen methods reset it.
	 */
	private      boolean isEndOfSpeechAlreadyCalled;
	/**
	 * Limits startProcessingSpeech to one pass per session.
	 */
	private 	 boolean isOnResultAlreadyCalled;
	private      Dialog vrDialog;
	MeasureSound measureSound;
	/**
	 * Latest results from onResults, kept so stopListening can replay them; null means no results
	 * arrived yet.
	 */
	Bundle bundle;
	private		 MediaPlayer mp;
	/**
	 * True when end of speech or results are being driven by this class (timer or quiet check)
	 * rather than by the recognizer; onResults and onError act only when this or implicitCall is
	 * set, and they clear it.
	 */
	private 	 boolean isCalledExplicitely;
	/**
	 * Set by MeasureSound when five seconds pass without a quiet end of speech; recognizer
	 * callbacks then act directly.
	 */
	volatile boolean implicitCall;
	/**
	 * Set when the recognizer itself reports end of speech; MeasureSound polls it from its own
	 * thread.
	 */
	volatile boolean isEndOfSpeechCalledInQuiet;
	private Context context;
	/**
	 * One-shot timers: each schedules a single task that posts a code to vrHandler after 1000 ms,
	 * or 10000 ms for the stop-listen timer.
	 */
	private      Timer vrStartListeningAgainTimer;
	private 	 Timer vrErrorTimer;
	private 	 Timer VRDismissDialogTimer;
	/**
	 * True after one automatic retry; a second error then dismisses the dialog instead of
	 * retrying.
	 */
	private 	 boolean alreadylistenedtwice;
	private      Timer vrStopListenTimer;
	private 	 AhaApplication mApplication;
	boolean isPaused;
	TTSHelper ttsHelper;
	private 	 Thread tts;
	Activity parentActivity;
	/**
	 * Last recognizer error code; 0 means no error, and stopListening treats any other value as
	 * failure.
	 */
	int vrerror;
	public boolean triggerVR=false;
	/**
	 * Number of stations scanned in the preset search, set per calling activity.
	 */
	private int actualIndex;
	ListView quickmixList;
	DashboardActivity dashboard;
	long firstTimeTrigger=0;
	long lastTimeTrigger =0;
	SensorManager sensorManager;
    Sensor proximitySensor;
	
	/**
	 * A Handler built without a Looper binds to the thread that constructs this instance; timer
	 * tasks and MeasureSound post here because their own threads must not touch dialogs or the
	 * recognizer.
	 */
	final Handler vrHandler = new Handler()
    {
		@Override
		public  void handleMessage(Message msg)
		{
			switch (msg.what)
			{
	        	// Shows the error dialog, then after one second either retries listening or, if a
	        	// retry already happened, dismisses the dialog and releases everything; for
	        	// example, a first failure retries and a second failure closes.
	        	case VR_ERROR:
	        		showVRDialog(VR_ERROR);
	        	
	        		if(alreadylistenedtwice)
	        		{
	        			VRDismissDialogTimer = new Timer();
	        			VRDismissDialogTimerTask timertask =   new VRDismissDialogTimerTask ();
	        			VRDismissDialogTimer.schedule(timertask,1000);
	        		}
	        		else
	        		{
		        		vrStartListeningAgainTimer = new  Timer();
		        		VRStartListeningAgainTimerTask timertask = new VRStartListeningAgainTimerTask ();
			 			vrStartListeningAgainTimer.schedule(timertask, 1000);
	        		}
		 			
	    		break;	
	        	    	
	    		case VR_WORKING:
	    			showVRDialog(VR_WORKING);	
	    		break;	
	    	
		    	       	
	    		// The retry flag is checked again because it can change during the one-second
	    		// delay.
	    		case VR_STARTLISTENINGAGAIN :
	    		    if(!alreadylistenedtwice)
	    		    {
	    		    	listenToSpeechAgain();
	    		    }
		    	break;
		    	
	    		// Calls onResults through reflection with the stored results; isCalledExplicitely
	    		// is set first so onResults processes them instead of ignoring them, and any
	    		// reflection failure is only printed.
	    		case VR_ONRESULT_EXPLICIT :	    			
	    			try {
		    			Class <?> myclass = Class.forName(VRListener.class.getName(),true,context.getClassLoader());
				    	isCalledExplicitely = true;
		    			Method method= myclass.getDeclaredMethod ("onResults",Bundle.class);
						Bundle results=bundle;
						if(results !=null)
						{
							method.invoke(VRListener.this, results);
						}
					} catch (NoSuchMethodException e) {
						e.printStackTrace();
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
	    		break;	
	    		
	    		// Posted by the ten-second stop timer and by MeasureSound; running onEndOfSpeech
	    		// with isCalledExplicitely set sends it down the stopListening path, at most once
	    		// per session.
	    		case VR_ONENDOFSPEECH_EXPLICIT :	    		
	    			if(!isEndOfSpeechAlreadyCalled)
	    			{
	    				try {
			    			Class <?> myclass = Class.forName(VRListener.class.getName(),true,context.getClassLoader());
					    	isCalledExplicitely = true;
			    			// A null parameter-type list selects the no-argument onEndOfSpeech.
			    			Method method= myclass.getDeclaredMethod ("onEndOfSpeech", null);
				    		method.invoke(VRListener.this, (Object[]) null);
						} catch (NoSuchMethodException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							e.printStackTrace();
						}
	    				isEndOfSpeechAlreadyCalled=true;
	    			}
		    	break;
		    	
	    		// Stops playback while buffering, pauses it when it is neither buffering nor
	    		// paused, and records isPaused so releaseVRResources can resume it.
	    		case  VR_PAUSEPLAYER :
	    			if(NewStationPlayerImpl.getInstance()!=null)
	    			{
	    				if(NewStationPlayerImpl.getInstance()!=null && NewStationPlayerImpl.getInstance().getPlaybackState() == PlaybackState.PLAYBACK_STATE_BUFFERING)
	    				{
	    					NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
	    					isPaused=true;
	    				}
	    				else
	    				{
	    					if(NewStationPlayerImpl.getInstance()!=null
	    					&&(NewStationPlayerImpl.getInstance().getPlaybackState() !=PlaybackState.PLAYBACK_STATE_BUFFERING  && NewStationPlayerImpl.getInstance().getPlaybackState() != PlaybackState.PLAYBACK_STATE_PAUSED))
	    					{
	   						NewStationPlayerImpl.getInstance().requestPlayerPauseAction(null);
							isPaused=true;
	    					}
	    				}
	    			}
	    			break;
	    		// Closes the dialog; dismissVRDialog also releases every resource and the shared
	    		// instance.
	    		case VR_DISMISSDIALOG :
	    			dismissVRDialog();
	    			break;
			}
		}
	};
	
	
	/**
	 * Private so that getInstanceof is the only way to create the listener.
	 */
	private VRListener(Context con,AhaApplication mApplication,ListView quickmixList,TTSHelper ttsHelper)
	{
		initialize(con, mApplication,quickmixList,ttsHelper);	
	}
	/*
	 * Initializes the member variables and creates the speech recognizer
	 */
	private void initialize(Context con,AhaApplication mapplication,ListView quickmixlist,TTSHelper ttshelper)
	{
		context =con;
		this.ttsHelper=ttshelper;
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(((Activity)con));
        speechRecognizer.setRecognitionListener(this);
        mApplication =mapplication;
        quickmixList=quickmixlist;
        isPaused=false;
		alreadylistenedtwice  = false;
		isRunning = false;
		isttsRunning =false;
		isEndOfSpeechAlreadyCalled = false;
		isCalledExplicitely=false;
		isOnResultAlreadyCalled =false;
		bundle =null;
		isEndOfSpeechCalledInQuiet=false;
		parentActivity = (Activity)context;
	}
	
	/*
	 * Returns the shared instance, creating it on first use
	 */
	public static synchronized VRListener getInstanceof(Context con,AhaApplication mApplication,ListView quickmixList,TTSHelper ttsHelper)
	{
		if(vrlistener ==null)
		{
			vrlistener = new VRListener(con,mApplication,quickmixList,ttsHelper);
		}
		return vrlistener;
	}
	
	@Override
	public void onBeginningOfSpeech()
	{	
	}

	@Override
	public void onBufferReceived(byte[] buffer)
	{
	}
	/*
	 * Called when the user stops speaking; stops listening when the call is explicit or implicit.
	 */
	@Override
	public void onEndOfSpeech()
	{		
		if(isCalledExplicitely)
		{
			isEndOfSpeechCalledInQuiet = false;
		}
		else
		{
			isEndOfSpeechCalledInQuiet=true;
		}
		// After the branch above, the quiet flag is the opposite of isCalledExplicitely, so this
		// branch runs exactly for explicit calls; for example, explicit true gives quiet false and
		// the condition holds.
		if(!isEndOfSpeechCalledInQuiet && isCalledExplicitely)
		{	
			stopListening(measureSound);
			isCalledExplicitely =false;
		}
		else if(implicitCall)
		{
			stopListening(measureSound);
		}
		// Cancelling prevents the ten-second timer from posting a second end of speech later.
		if(vrStopListenTimer!=null)
			{
        		vrStopListenTimer.cancel();
        		vrStopListenTimer.purge();
			}
	}
	/*
	 * Stores the error and schedules the error dialog
	 */
	@Override
	public void onError(int error)
	{
		vrerror=error;
		if(implicitCall)
		{
			vrErrorTimer = new  Timer();
			VRErrorTimerTask timertask =new  VRErrorTimerTask();
			vrErrorTimer.schedule(timertask,1000);
		}
		else if(isCalledExplicitely)
		{
			vrErrorTimer = new  Timer();
			VRErrorTimerTask timertask =new  VRErrorTimerTask();
			vrErrorTimer.schedule(timertask,1000);
			isCalledExplicitely =false;
		}
	}
	@Override
	public void onEvent(int eventType, Bundle params) 
	{	
	}
	@Override
	public void onPartialResults(Bundle partialResults) 
	{	
	}
	/*
	 * Starts the stop-listening timer and the quiet check, then shows the listening dialog
	 */
	@Override
	public void onReadyForSpeech(Bundle params) 
	{
		vrStopListenTimer =new Timer ();
		VRStopListeningTimerTask timertask = new VRStopListeningTimerTask();
		vrStopListenTimer.schedule(timertask, 10000);
		if(!isRunning)
		{
			measureSound = new MeasureSound ();
			measureSound.start();
		}
		showVRDialog(VR_READY);	
	}
	
	@Override
	public void onResults(Bundle results)
	{	
		bundle = results;
		
		if(implicitCall)
		{
			startProcessingSpeech(results,context.getClass().getSimpleName());
		}
		else if(isCalledExplicitely)
		{
			startProcessingSpeech(bundle,context.getClass().getSimpleName());
			isCalledExplicitely =false;
		}
	}

	@Override
	public void onRmsChanged(float rmsdB) 
	{	
	}
	/*
	 * Releases the recognizer, timers and media player and resumes paused playback.
	 */
	public void releaseVRResources()
	{
		if(speechRecognizer!=null)
		{    
			speechRecognizer.stopListening();
			speechRecognizer.cancel();
			speechRecognizer.destroy();
			speechRecognizer =null;
		}
		// Clearing the singleton makes the next getInstanceof create a new listener bound to the
		// current activity.
		if(vrlistener !=null)
		{
			vrlistener=null;
		}
		if(ttsHelper!=null)
		{
			// Interrupts any spoken reply that is still playing.
			ttsHelper.interruptTTSSpeak();
			tts=null;
		}
		if(mp!=null)
		{
			mp.release();
		}
		if(vrStartListeningAgainTimer!=null)
 		{ 
 			vrStartListeningAgainTimer.cancel();
 			vrStartListeningAgainTimer.purge();
 		}
		if(vrStopListenTimer!=null)
	        {
	        	 vrStopListenTimer.cancel();
	        	 vrStopListenTimer.purge();
	        	 
	        }
		if(vrErrorTimer!=null)
 		{
 			vrErrorTimer.cancel();
 			vrErrorTimer.purge();
 		}
		// Resumes only what this listener paused.
		if(isPaused)
		{
			NewStationPlayerImpl.getInstance().requestPlayerPlayAction(null);
			isPaused=false;
		}
	}
	/*
	 * Returns the current VR dialog, or null
	 */
	public Dialog getVRDialog()
	{
		if(vrDialog!=null)
		{
			return vrDialog;		
		}
		else
		{
			return null;
		}
	}
	
	/*
	 * Method called to pause or stop the current audio content 
	 */
	private void pauseCurrentContent()
	{
		Content currentcontent = NewStationPlayerImpl.getInstance().getCurrentContent();
		if (currentcontent != null)
        {
            if (currentcontent.getActionDefinition(ContentAction.PAUSE).getAvailability() != ActionAvailability.NA)
            {
            	if(NewStationPlayerImpl.getInstance().getPlaybackState() != PlaybackState.PLAYBACK_STATE_PAUSED)
            	{
            		isPaused =true;
            		NewStationPlayerImpl.getInstance().requestPlayerPauseAction(null);
            	}
            }
            else if (currentcontent.getActionDefinition(ContentAction.STOP).getAvailability() != ActionAvailability.NA)
            {
            	if(NewStationPlayerImpl.getInstance().getPlaybackState() != PlaybackState.PLAYBACK_STATE_STOPPED)
            	{
            		isPaused =true;
                    NewStationPlayerImpl.getInstance().requestPlayerStopAction(null);
            	}
            }
        }
	}

	/*
	 * This method will be called when user initially clicks the VR button to start recognition
	 */
	public  void listenToSpeech()
	{
		alreadylistenedtwice=false;
		isEndOfSpeechCalledInQuiet=false;
		isEndOfSpeechAlreadyCalled =false;
		isCalledExplicitely =false;
		isOnResultAlreadyCalled=false;
		isRunning =false;
		isttsRunning =false;
		implicitCall =false;
		bundle=null;
		vrerror=0;
		
		pauseCurrentContent();
		 Intent listenIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
         // Free-form language model with up to ten candidate phrases; only the first is used in
         // startProcessingSpeech.
         listenIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,this.getClass().getPackage().getName());
         listenIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Say a word!");
         listenIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
         listenIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,10);
         if(speechRecognizer!=null)
         {
        	speechRecognizer.stopListening();
        	speechRecognizer.cancel();
    		speechRecognizer.destroy();
    		speechRecognizer =null;        
         }
         if(speechRecognizer ==null)
         {
        	 speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
		     speechRecognizer.setRecognitionListener(this);
		     speechRecognizer.startListening(listenIntent);
         }
         else
         {
		     speechRecognizer.startListening(listenIntent);
         }
		 showVRDialog(VR_STARTINGUP);
	}
	
	
	/*
	 * Auto listen to speech if it doesn't get voice results for first time
	 */
	public void listenToSpeechAgain()
	{
		// Marks the retry, so a second error dismisses the dialog instead of retrying again.
		// bundle and vrerror are reset as well.
		alreadylistenedtwice=true;
		bundle=null;
		vrerror=0;
		isCalledExplicitely =false;
		isEndOfSpeechAlreadyCalled =false;
		isOnResultAlreadyCalled=false;
		isEndOfSpeechCalledInQuiet=false;
		isRunning =false;
		isttsRunning =false;
		implicitCall =false;
		// Unlike listenToSpeech, this dismisses the current dialog and shows no starting-up
		// dialog; onReadyForSpeech shows the listening one.
		pauseCurrentContent();
		
		if(speechRecognizer!=null)
		{   
			speechRecognizer.stopListening();
			speechRecognizer.cancel();
    		speechRecognizer.destroy();
    		speechRecognizer=null;
		}
		if(vrDialog!=null && vrDialog.isShowing())
		{
			vrDialog.dismiss();
		}
		if(mp!=null)
		{
			mp.release();
		}
		// Cancels the timer that triggered this retry so it cannot run again.
		if(vrStartListeningAgainTimer!=null)
 		{ 
 			vrStartListeningAgainTimer.cancel();
 			vrStartListeningAgainTimer.purge();
 		}
		Intent listenIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        listenIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,this.getClass().getPackage().getName());
        listenIntent.putExtra(RecognizerIntent.EXTRA_PROMPT,"Say a word!");
        listenIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        listenIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS,10);
        if(speechRecognizer==null)
        {
		     speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
		     speechRecognizer.setRecognitionListener(this);
		     speechRecognizer.startListening(listenIntent);	
        }
        else
        {
        	 speechRecognizer.startListening(listenIntent);
        }
	}

	/*
	 * Method to speak out the currently available stations or the help text
	 */
	private void startTTS(String command, ArrayList<String> presetList)
	{
		tts = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if(isttsRunning)
				{
					if(command.trim().equalsIgnoreCase("Stations")||command.trim().equalsIgnoreCase("List stations")||command.trim().equalsIgnoreCase("Liststations"))
					{
						// Strips the brackets from the list's text; for example, [Jazz, News] is
						// spoken as "Jazz, News".
						ttsHelper.speak(presetList.toString().  substring(1, presetList.toString().  length()-1));
					}
					else if(command.equalsIgnoreCase("Help"))
					{
						String ttswelcome = "You can say, play and then the station name. Say ListStations to hear the list of available stations";
						ttsHelper.speak(ttswelcome);
					}
				}
				isttsRunning=false;
			}
		});
		// While a reply is still being spoken, the new thread is not started and the request is
		// dropped.
		if(!isttsRunning)
		{
			isttsRunning=true;
			tts.start();
		}
	}
	
	/**
	 * Acts only when a dialog is showing; it then releases all resources, including the shared
	 * instance, so further use needs getInstanceof again.
	 */
	private void dismissVRDialog()
	{
		if(vrDialog!=null && vrDialog.isShowing())
		{
			vrDialog.dismiss();
			vrDialog = null;
			releaseVRResources();
		}
	}
	
	/*
	 * Shows the working dialog and, for explicit calls, delivers the stored results or the error
	 */
	public void stopListening(MeasureSound measureSound)
	{
			if(!isEndOfSpeechAlreadyCalled)
    		{
				showVRDialog(VR_WORKING);
			 	if(isCalledExplicitely)
			 	{
			 		if(vrerror==0 && bundle!=null)
			 		{
			 			try {
							Class <?> myclass = Class.forName(VRListener.class.getName(),true,context.getClassLoader());
							isCalledExplicitely = true;
							Method method= myclass.getDeclaredMethod ("onResults",Bundle.class);							
							if(bundle !=null)
							{
								method.invoke(VRListener.this, bundle);
							}
						}  			
			 			catch (NoSuchMethodException e) {
								
								e.printStackTrace();
						} catch (ClassNotFoundException e) {
						
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							
							e.printStackTrace();
			 			}
			 			
			 		}
			 		else
			 		{
			 			try {
			 				Class <?> myclass = Class.forName(VRListener.class.getName(),true,context.getClassLoader());
							isCalledExplicitely = true;
							// getMethod finds onError because it is public.
							Method method= myclass.getMethod ("onError",int.class);
							method.invoke(this, vrerror);
						}
			 			catch (NoSuchMethodException e) {
								
								e.printStackTrace();
						} catch (ClassNotFoundException e) {
						
							e.printStackTrace();
						} catch (IllegalArgumentException e) {
							
							e.printStackTrace();
						} catch (IllegalAccessException e) {
							
							e.printStackTrace();
						} catch (InvocationTargetException e) {
							
							e.printStackTrace();
			 			}
			 		}
			 	}
			 	// Set even when the call was not explicit, so a later explicit end of speech in
			 	// the same session does nothing.
			 	isEndOfSpeechAlreadyCalled = true;
    		}
	}

	/*
	 *  Thread that waits up to five seconds for an end of speech detected in quiet mode
	 */
	class  MeasureSound extends Thread
	{
		public void run()
		{
			isRunning=true;
			long timenow= System.currentTimeMillis();	
			long futuretime = timenow + 5000;
			boolean isQuiet=false;
			// Seeing the quiet flag does not end the loop, so a quiet end of speech at one second
			// is acted on only when the five seconds expire.
			while(System.currentTimeMillis() < futuretime && isRunning)
			{
				//5 second loop waiting for quiet end of speech
				if(isEndOfSpeechCalledInQuiet)
				{
					isQuiet=true;
				}
			}
			if(isQuiet)
			{
				isRunning=false;
				isCalledExplicitely =true;
				Message msg = vrHandler.obtainMessage(VR_ONENDOFSPEECH_EXPLICIT);
			 	vrHandler.sendMessage(msg);
			}
			else
			{
				implicitCall =true;
			}
		}
	}
	
	/**
	 * Runs on the Timer thread, so it only posts the end-of-speech code to vrHandler; it fires ten
	 * seconds after onReadyForSpeech unless onEndOfSpeech cancels it.
	 */
	public class VRStopListeningTimerTask extends TimerTask
	{		
		@Override
		public void run()
		{
			Message msg = vrHandler.obtainMessage(VR_ONENDOFSPEECH_EXPLICIT);
		 	vrHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Posts the retry code one second after an error.
	 */
	public class VRStartListeningAgainTimerTask extends TimerTask
	{	
		@Override
		public void run()
		{
			Message msg = vrHandler.obtainMessage(VR_STARTLISTENINGAGAIN);
		 	vrHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Posts the dismiss code one second after a second error.
	 */
	public class VRDismissDialogTimerTask extends TimerTask
	{	
		@Override
		public void run()
		{
			Message msg = vrHandler.obtainMessage(VR_DISMISSDIALOG);
		 	vrHandler.sendMessage(msg);
		}
	}
	
	
	/**
	 * Posts the error code one second after onError or a failed match.
	 */
	public class VRErrorTimerTask extends TimerTask
	{	
		@Override
		public void run()
		{
			Message msg = vrHandler.obtainMessage(VR_ERROR);
		 	vrHandler.sendMessage(msg);
		}
	}
	
	/*
	 * This method matches the spoken words against the commands and station names and acts on the first match
	 */
	private void startProcessingSpeech(Bundle results,String myclass)
	{
		if(mp!=null)
		{
			mp.release();
		}
		if(vrStartListeningAgainTimer!=null)
 		{ 
 			vrStartListeningAgainTimer.cancel();
 			vrStartListeningAgainTimer.purge();
 		}
		if(vrStopListenTimer!=null)
	        {
	        	 vrStopListenTimer.cancel();
	        	 vrStopListenTimer.purge();
	        }
		if(vrErrorTimer!=null)
 		{
 			vrErrorTimer.cancel();
 			vrErrorTimer.purge();
 		}
		if(speechRecognizer!=null)
		{                    
			speechRecognizer.stopListening();
			speechRecognizer.cancel();
    		speechRecognizer.destroy();
    		speechRecognizer=null;
		}
		if(!isOnResultAlreadyCalled)
		{
			boolean found =false;
			ArrayList<String> matches = new ArrayList<String>();
			matches = results.getStringArrayList(RecognizerIntent.EXTRA_RESULTS);
			if (matches == null || matches.size() == 0 ||matches.size() ==0) 
		   	{
				 vrErrorTimer = new  Timer();
				 VRErrorTimerTask timertask = new VRErrorTimerTask ();
		 			vrErrorTimer.schedule(timertask, 1000);
		 		
			} 
		   	else
		   	{
		   		for (int i=0; i<matches.size(); i++)
		   		{
		   			String matchedString=matches.get(i);
		   		}
		   		Log.d("AhaStationManager VR",matches.get(0).toString());
		   		String matchedWord = matches.get(0);
		   		int intMatch=0;
		   		// Playstation comes before Play in the list, so at a given position the longer
		   		// word is matched whole.
		   		Pattern pattern =Pattern.compile("Playstation|Play|Help|Stations|Liststations|Listen to|Switch to|Check|Find",  Pattern.CASE_INSENSITIVE);
		   		Matcher matcher = pattern.matcher(matchedWord);
		   		// Each command word found starts a search using the rest of the sentence as the
		   		// station name; for example, "play jazz radio" gives command "play" and name "jazz
		   		// radio", and if that finds nothing, a later command word in the same sentence is
		   		// tried.
		   		commandLoop:
		   		while(matcher.find())
		   		{
		   			intMatch++;
		   			ArrayList<String> presetList = new ArrayList<String>();
		   			String stringStationsCommand= matchedWord.substring(matcher.start(),matcher.end());
			   			String stringStationName = matchedWord.substring(matcher.end(),matchedWord.length()).trim();
			   			// Help on the dashboard skips the station search and speaks the help text;
			   			// any other command, or Help on another screen, searches for a station.
			   			if(!stringStationsCommand.equalsIgnoreCase("Help")||!myclass.equalsIgnoreCase("DashboardActivity"))
			   			{	
			   				if(myclass.equalsIgnoreCase("DashboardActivity"))
				   			{
				   				// The dashboard scans only the stations in its own index list,
				   				// while the filmstrip scans the whole preset list and stores the
				   				// phrase in the application.
				   				actualIndex = ((DashboardActivity)context).actualStationIndexList.size();
				   			}
				   			else if(myclass.equalsIgnoreCase("FilmstripViewActivity"))
				   			{
				   				actualIndex = mApplication.getAhaSession().getStationManager().getPresetStationList().size();		   				
				   				mApplication.shouldLaunchVRInFilmStripView =true;
				   				mApplication.matchedStringFilmStripView =matchedWord;
				   			}
				   			for(int k=0;k<actualIndex;k++)
				   			{
				   				int cnt=0;
				   				Station currentStationName=null;
				   				if(myclass.equalsIgnoreCase("DashboardActivity"))
				   				{
				   					currentStationName = (Station)mApplication.getAhaSession().getStationManager().getPresetStationList( ).get(((DashboardActivity)context).actualStationIndexList.get(k).intValue());	
				   				}
				   				else if( myclass.equalsIgnoreCase("FilmstripViewActivity") )
				   				{
				   					currentStationName = (Station)mApplication.getAhaSession().getStationManager().getPresetStationList().get(k);	
				   				}		   				
					   			// Names are collected as the scan runs, so when nothing matches
					   			// presetList ends up holding every scanned station for the
					   			// list-stations reply.
					   			presetList.add(currentStationName.getStationDescription().getName());
					   			Pattern patternStationMatch =Pattern.compile(Pattern.quote(stringStationName),Pattern.CASE_INSENSITIVE);
					   			// The spoken name is quoted, so it matches as a literal,
					   			// case-insensitive substring of the name, then title name (with &
					   			// as "and" and / as "slash"), then phonetic names; for example,
					   			// "rock and roll" finds "Rock & Roll".
					   			Matcher matcherStationName = patternStationMatch.matcher(currentStationName.getStationDescription().getName().replaceAll("&","and").replaceAll("/", "slash")+currentStationName.getStationDescription().getTitleName().replaceAll("&","and").replaceAll("/", "slash")+currentStationName.getPhoneticNames().toString());		
					   			// An empty name would match every station, so it is excluded;
					   			// "list stations" leaves an empty name after "stations", so no
					   			// station matches and the list reply follows.
					   			if(stringStationName.length() !=0 && matcherStationName.find())
								{
									if(vrDialog!=null && vrDialog.isShowing())
								    {
										vrDialog.dismiss();
							    	}
								    found =true;
								    cnt++;
								    if(myclass.equalsIgnoreCase("DashboardActivity"))
									{								
									 	((DashboardActivity)context).clickStationOnSpringboard(currentStationName);
									 	AhaServiceSingleton.getInstance().requestSendVoiceRecognitionEvent("Understood",matchedWord);
									}
								    else if(myclass.equalsIgnoreCase("FilmstripViewActivity"))
								    {
								    	mApplication.stationfilmstripview = currentStationName;		
								    	((FilmstripViewActivity)context).EndActivity();
								    	
								    }
									// The first matching station ends all command processing.
									break commandLoop;
								}
				   			}
				   			// Search for LBS station if requested
				   			int LBSStationsSize = mApplication.getLbsStationIndexList().size();
				   			for(int i = 0; i < LBSStationsSize; i++)
				   			{	
				   				int cnt=0;
				   				Station currStation = (Station)mApplication.getAhaSession().getStationManager().getPresetStationList().get(mApplication.getLbsStationIndexList().get(i));	
				   				Pattern LBSpatternStationMatch =Pattern.compile(Pattern.quote(stringStationName), Pattern.CASE_INSENSITIVE);
					   			Matcher LBSmatcherStationName = LBSpatternStationMatch.matcher(currStation.getStationDescription().getName());
					   			if(stringStationName.length() !=0 && LBSmatcherStationName.find())
								{
									if(vrDialog!=null && vrDialog.isShowing())
								    {
										vrDialog.dismiss();
							    	}
								    found =true;
								    cnt++;
								    if(myclass.equalsIgnoreCase("DashboardActivity"))
									{								
									 	((DashboardActivity)context).clickStationOnSpringboard(currStation);
									 	AhaServiceSingleton.getInstance().requestSendVoiceRecognitionEvent("Understood",matchedWord);
									}
								    else if(myclass.equalsIgnoreCase("FilmstripViewActivity"))
								    {
								    	mApplication.stationfilmstripview = currStation;		
								    	((FilmstripViewActivity)context).EndActivity();					    	
								    }
									break commandLoop;
								}
				   				
				   			}
				   			
				   			// Quick-mix stations are searched last, with the same text rules as
				   			// presets.
				   			int quickMixTotalSize =mApplication.getAhaSession().getStationManager().getQuickMixStationList().size();
					   		for(int j=0;j<quickMixTotalSize;j++)
					   		{
					   			int cn=0;
					   			Station currentQuickMixStationName = (Station)mApplication.getAhaSession().getStationManager().getQuickMixStationList().get(j);		  
					   			Pattern patternQuickMixStationMatch =Pattern.compile(Pattern.quote(stringStationName),Pattern.CASE_INSENSITIVE);
					   			Matcher matcherStationName = patternQuickMixStationMatch.matcher(currentQuickMixStationName.getStationDescription().getName().replaceAll("&","and").replaceAll("/", "slash")+currentQuickMixStationName.getStationDescription().getTitleName().replaceAll("&","and").replaceAll("/", "slash")+currentQuickMixStationName.getPhoneticNames());		
								if(stringStationName.length() !=0 && matcherStationName.find())
								{
									if(vrDialog!=null && vrDialog.isShowing())
								    {
										vrDialog.dismiss();
							    	}
								    found =true;
								    cn++;
								    View v=null;
								    if(myclass.equalsIgnoreCase("DashboardActivity"))
								    {
									    ((DashboardActivity)context).handleFeaturedNavMenuSelection(false);
									    quickmixList.smoothScrollToPosition(j);
									    int firstPosition = quickmixList.getFirstVisiblePosition();
		
									    // The list's child views cover only the visible rows, so
									    // the child index is the position minus the first visible
									    // row; for example, row 7 with row 4 first visible is
									    // child 3. For a row that is not visible, getChildAt
									    // returns null.
									    int wantedPosition = j;
									    // Index of the wanted row among the currently visible children
									    int wantedChild = wantedPosition - firstPosition;
									    v = quickmixList.getChildAt(wantedChild);
									    ((DashboardActivity)context).QuickMixItemClickListener.onItemClick(quickmixList, v, j,0);
									    AhaServiceSingleton.getInstance().requestSendVoiceRecognitionEvent("Understood",matchedWord);
								    }
								    else if(myclass.equalsIgnoreCase("FilmstripViewActivity"))
								    {
								    	// v is still null on this path, so only the row index
								    	// identifies the station.
								    	mApplication.setVRFeaturedStation(v,j);
								    	mApplication.shouldVRLaunchFeatured =true;
								    	((FilmstripViewActivity)context).EndActivity();
								    }
									break commandLoop;
								}						
					   		}
						   	// Reached only when no station matched; on the dashboard, a
						   	// list-stations command speaks the collected names and leaves the
						   	// loop.
						   	if(stringStationsCommand.trim().equalsIgnoreCase("Stations")||stringStationsCommand.trim().equalsIgnoreCase("List stations")||stringStationsCommand.trim().equalsIgnoreCase("Liststations"))
						   	{
						   		if(myclass.equalsIgnoreCase("DashboardActivity"))
					    		{
							   		startTTS(stringStationsCommand, presetList);
							   		found =true;
							   		break;
					    		}
				   			}
			   			}
			   			else
			   			{
			   				startTTS(stringStationsCommand, null);
			   				found =true;
			   				break;
			   			}
		   		}
			   	// No match from any command word sends a NotUnderstood event and schedules the
			   	// error dialog, which then retries or closes.
			   	if(!found)
			   	{
					if(vrDialog!=null && vrDialog.isShowing())
				    {
						vrDialog.dismiss();
			    	}
			   		AhaServiceSingleton.getInstance().requestSendVoiceRecognitionEvent("NotUnderstood",matchedWord);
			   		vrErrorTimer = new  Timer();
			   		VRErrorTimerTask timertask =   new VRErrorTimerTask ();
			   		vrErrorTimer.schedule(timertask, 1000);
			   	}
			   // Set whether or not a match was found, closing processing for this session.
			   isOnResultAlreadyCalled =true;
		   	}
		}	
	}
	
	/*
	 * This method displays the VRDialog with different appearance based on its status
	 */
	public void showVRDialog(final int msg)
	{
		try
		{
			switch(msg)
			{
			case VR_ERROR:
				if(vrDialog!=null && vrDialog.isShowing())
			    {
					vrDialog.dismiss();
		    	}
				if(mp!=null)
				{
					mp.release();
					// Nulled before create so a failed create leaves no released player in the
					// field.
					mp=null;
				}
				mp = MediaPlayer.create(context, R.raw.sound_error);
				mp.start();
				// On completion the player is stopped and reset but stays allocated until the next
				// state releases it.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		        { 
				 @Override
				 public void onCompletion(MediaPlayer vrMediaPlayer) 
				 {
					 vrMediaPlayer.stop();
					 vrMediaPlayer.reset();
				 }
				});
				
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				{	
					vrDialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth);
				}
				else
				{
					vrDialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
				}
				vrDialog.setContentView(R.layout.vr_layout);
				TextView vrTextStateError = (TextView)vrDialog.findViewById(R.id.vrTextState);
				String vrerrorstring =context.getResources().getString(R.string.Error);
				vrTextStateError.setText(vrerrorstring);
				ImageButton vrImageButtonError = (ImageButton)vrDialog.findViewById(R.id.imageButton);
				Drawable vrimageerror =context.getResources().getDrawable(R.drawable.icon_mic_startingup);
				vrimageerror.setAlpha(128);
				vrImageButtonError.setImageDrawable(vrimageerror);
				vrDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				vrImageButtonError.setOnClickListener(new View.OnClickListener()
					 {
						 @Override
						 public void onClick(View v) 
						{
							 // Clearing the retry flag before dismissing lets a later session's
							 // first error retry again.
							 alreadylistenedtwice=false;
							 dismissVRDialog();
						}
					 });
				 vrDialog.show();
			break;
			
			case VR_READY:		
			      if(vrDialog!=null && vrDialog.isShowing())
				  {
					  vrDialog.dismiss();
				  }
			      if(mp!=null)
			      {
					mp.release();
					mp=null;
			      }
			      mp = MediaPlayer.create(context, R.raw.sound_listening);
			      mp.start();
			      mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			      { 
					 @Override
					 public void onCompletion(MediaPlayer vrMediaPlayer) 
					 {
						 vrMediaPlayer.stop();
						 vrMediaPlayer.reset();
					 }
				  });
				 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				 {	 
					 vrDialog = new Dialog (context, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth);
				 }
				 else
				 {
					 vrDialog = new Dialog (context, android.R.style.Theme_NoTitleBar);
				 } 
		    	 vrDialog.setContentView(R.layout.vr_layout);
			     TextView vrTextStateReady = (TextView)vrDialog.findViewById(R.id.vrTextState);
				 String vrListeningString =context.getResources().getString(R.string.Listening);
				 vrTextStateReady.setText(vrListeningString);
				 ImageButton vrImageButtonReady = (ImageButton)vrDialog.findViewById(R.id.imageButton);
				 Drawable vrimageready =context.getResources().getDrawable(R.drawable.icon_mic_green);
				 vrimageready.setAlpha(255);
				 vrImageButtonReady.setImageDrawable(vrimageready );
				 vrDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				 vrImageButtonReady.setOnClickListener(new View.OnClickListener() 
				 {
					 @Override
					 public void onClick(View v)
					 {
						 dismissVRDialog();
					 }
				 });
				 vrDialog.show();
			break;
			
			case VR_STARTINGUP:
				 if(ttsHelper!=null)
				  {
					  ttsHelper.interruptTTSSpeak();
				  }
				 if(vrDialog!=null && vrDialog.isShowing())
				 {
					 vrDialog.dismiss();
				 }
				 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				 {	 
						vrDialog = new Dialog(context, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth);
				 }
				 else 
				 {
					 	vrDialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
				 }
				 vrDialog.setContentView(R.layout.vr_layout);
				 TextView vrTextState = (TextView)vrDialog.findViewById(R.id.vrTextState);
				 String vrLoadingString =context.getResources().getString(R.string.Loading);
				 vrTextState.setText(vrLoadingString );
				 ImageButton vrImageButton = (ImageButton)vrDialog.findViewById(R.id.imageButton);
				 Drawable vrimage =context.getResources().getDrawable(R.drawable.icon_mic_startingup);
				 vrimage.setAlpha(128);
				 vrImageButton.setImageDrawable(vrimage);
				 vrDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				 vrImageButton.setOnClickListener(new View.OnClickListener() 
				 {
					 @Override
					 public void onClick(View v)
					 {
						 dismissVRDialog();
					 }
				  });
				 vrDialog.show();
			break;
			
			case VR_WORKING:
			 		 if(vrDialog!=null && vrDialog.isShowing())
				 	 {
						  vrDialog.dismiss();
				 	 }
			 		 if(mp!=null)
				 	 {
				 		 mp.release();
				 		 mp=null;
				 	 }
			 		 mp = MediaPlayer.create(context, R.raw.sound_working);
			 		 mp.start();
			 		 mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			         { 
			 			 @Override
			 			 public void onCompletion(MediaPlayer vrMediaPlayer) 
			 			 {
			 				 vrMediaPlayer.stop();
			 				 vrMediaPlayer.reset();
			 			 }
					 });
			 		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			 		 {	 	
			 			 vrDialog = new Dialog(((Activity)context), android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth);
			 		 }
			 		 else
			 		 {
			 			 vrDialog = new Dialog(((Activity)context), android.R.style.Theme_NoTitleBar);
			 		 }
					 vrDialog.setContentView(R.layout.vr_layout);
					 TextView vrTextStateWorking = (TextView)vrDialog.findViewById(R.id.vrTextState);
					 // The working state shows a dimmed green mic with no text.
					 vrTextStateWorking.setText("");
					 ImageButton vrImageButtonworking = (ImageButton)vrDialog.findViewById(R.id.imageButton);
					 Drawable vrimageWorking =context.getResources().getDrawable(R.drawable.icon_mic_green);
					 vrimageWorking.setAlpha(128);
					 vrImageButtonworking.setImageDrawable(vrimageWorking );
					 vrDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					 vrImageButtonworking.setOnClickListener(new View.OnClickListener() 
					 {
						 @Override
						 public void onClick(View v)
						 {
							 dismissVRDialog();
						 }
					  });	
					 vrDialog.show();
			break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
