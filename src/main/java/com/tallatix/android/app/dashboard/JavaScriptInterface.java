package com.tallatix.android.app.dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Toast;

/**
 * Methods called from page script. Each one shows UI through mContext, so dialogs need an Activity
 * context.
 */
public class JavaScriptInterface {
	Context mContext;
	private ProgressDialog addRemoveToPreset = null; 
	private boolean stationRemovalConfirmation = false;

	/** Instantiate the interface and set the context */
	JavaScriptInterface(Context c) {
		mContext = c;
	}

	/** Show a toast from the web page */
	public void showToast(String toast) {
		Toast.makeText(mContext, toast, Toast.LENGTH_LONG).show();
	}
	
	/* Is called if an exception happened on server side */
	public void requestException() {
		Toast.makeText(mContext, "Ooops Problem", Toast.LENGTH_LONG).show();
	}
	
	/* Is called if an timeout happened on server side */
	public void requestTimeout() {
		Toast.makeText(mContext, "Server not responding", Toast.LENGTH_LONG).show();
	}

	/* Show a progress dialog during the add remove method runs in the web view under javascript control */
	public void startAddRemoveToPresetNotification(boolean addToPreset){
		if(addToPreset)
			addRemoveToPreset = ProgressDialog.show(mContext, "","Adding to perset", true);
		else
			addRemoveToPreset = ProgressDialog.show(mContext, "","Removing from perset", true);
		
	}
	
	/* Stops the progress dialog informing about removing/adding the station as a preset */
	public void stopAddRemoveToPresetNotification(){
		if(addRemoveToPreset != null){
			addRemoveToPreset.dismiss();
		}
	}
	
	/* Show a confirmation dialog to determine if the selected station shall be removed from web view */ 
	public boolean removeStationConfirmation(String stationName){
		// The calling thread waits on its own Thread object until a button handler notifies it.
		final Thread myThread = Thread.currentThread();
		// Reset so an interrupted wait returns false.
		stationRemovalConfirmation = false;
		
		// shows the dialog on its own looper thread and stores the answer in
		// stationRemovalConfirmation for the calling thread.
		Runnable removStation = new Runnable() {
			public void run() {
				// The helper thread needs its own Looper to show the dialog and receive its button
				// clicks.
				Looper.prepare();
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				
				builder.setTitle("Remove station " + stationName);
				builder.setMessage("Are you sure you want to remove this station?");
				
				builder.setCancelable(false);
				
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								stationRemovalConfirmation = true;
								synchronized (myThread) {
									myThread.notify();
								}
								dialog.cancel();
								Looper.myLooper().quit();
							}
						});
				
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								stationRemovalConfirmation = false;
								synchronized (myThread) {
									myThread.notify();
								}
								dialog.cancel();
								Looper.myLooper().quit();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
				
				Looper.loop();
				Looper.myLooper().quit();
			}
		};
		
		Thread t = new Thread(removStation);
		t.start();
		
		try {
			synchronized (myThread) {
				// method to put current thread in wait for some other
				// thread to finish with its data.
				myThread.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// while notifying current thread, the notifying thread would have
		// updated the value in stationRemovalConfirmation
		return stationRemovalConfirmation;
	}
}
