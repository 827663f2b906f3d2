/*
 * Shows the app's user-facing alerts: network-loss toasts and snackbars, plain and two-button
 * AlertDialogs, custom logout and guest dialogs, a progress-dialog factory, and one shared network
 * dialog used in global mode. Every member is static, so callers use the class directly. Toasts
 * are built on the application context, while dialogs and snackbars need the caller's Activity or
 * Context. Three static fields carry state between calls: the last global-mode toast, the shared
 * dialog with its link TextView, and a single driver-distraction listener that is registered while
 * that dialog shows and removed when it closes.
 */
package com.tallatix.android.app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.tallatix.android.app.AhaApplication;
import com.tallatix.android.app.R;
import com.tallatix.android.app.UserSettings;
import com.tallatix.android.app.activity.MainActivity;
import com.tallatix.android.app.activity.honda.ConnectionGuideActivity;
import com.tallatix.android.app.login.NewUserRegistrationActivity;
import com.tallatix.android.app.login.WelcomePageActivity;
import com.tallatix.android.sdk.AndroidExtensions.AhaServiceSingleton;
import com.tallatix.android.sdk.AndroidExtensions.NewStationPlayerImpl;
import com.tallatix.android.util.DriverDistractionNotifier;
import com.tallatix.java.sdk.log.ALog;
import com.tallatix.protocol.Api;
import com.tallatix.protocol.ApiUtil;
import com.tallatix.util.NetworkUtils;
import com.google.android.material.snackbar.Snackbar;

public class Alerts {

    /**
     * Last toast shown while global mode was on. It is kept only so the next global-mode toast can
     * cancel it if it is still on screen.
     */
    private static Toast globalToast;

    /**
     * Shared network dialog; at most one instance is referenced at a time. It is set to null on
     * each dismissal path so the next call builds a fresh one, and it is dropped when its owner
     * activity has been destroyed.
     */
    public static Dialog mDialog;

    /**
     * Connection-guide link inside mDialog. The distraction listener enables or disables it, so it
     * is reassigned each time a new dialog is built to point at the view now on screen.
     */
    static TextView mTextView;


    /**
     * Created once on first use and reused afterwards. The same instance is added on show and
     * removed on close, so add and remove always refer to the same object.
     */
    private static DriverDistractionNotifier.OnDriverDistractionStateChangeListener mdriverDistractionListener;

    /**
     * In global mode the whole decision goes to the dialog path, which checks connectivity itself
     * and closes the dialog once the network is back. Otherwise a toast appears only while no
     * network is available: the networkLost text when Wi-Fi is off, and the internetLost text when
     * Wi-Fi is on but there is still no connection.
     */
    public static void displayNetworkLostMessage(Context context) {
        if (UserSettings.isHondaGlobalModeEnabled()){
            showHondaDialog(context);

        }else if (!NetworkUtils.isNetworkAvailable()) {
            if (!NetworkUtils.isWifiEnabled()) {
                showToastAlert(R.string.networkLost);
            } else {
                showToastAlert(R.string.internetLost);
            }
        }
    }
    /**
     * Looks up coordinator_layout in the activity's window and does nothing if the layout has
     * none. The snackbar is built one second later on a Handler bound to the calling thread's
     * Looper, so this must be called from a thread with a Looper, normally the main thread.
     */
    public static void showNetworkLostSnackBar(final Activity activity){
        final View rootview = activity.getWindow().getDecorView().findViewById(R.id.coordinator_layout);
        if (rootview != null) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Snackbar snackbar = Snackbar.make(rootview,activity.getString(R.string.networkLost_message), Snackbar.LENGTH_LONG);
                    // The message view is found by the Material snackbar_text id so that its font
                    // and colour can be overridden before the snackbar is shown.
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTypeface(FontUtil.getOpenSansRegular(activity.getResources().getAssets()));
                    tv.setTextColor(activity.getResources().getColor(R.color.orange));
                    snackbar.show();
                }
            }, 1000);

        }
    }

    /**
     * Same delayed snackbar as the single-argument version, except that the caller supplies the
     * anchor view; a null view shows nothing.
     */
    public static void showNetworkLostSnackBar(final Activity activity,final View rootview) {
        if (rootview != null) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Snackbar snackbar = Snackbar.make(rootview,activity.getString(R.string.networkLost_message), Snackbar.LENGTH_LONG);
                    TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTypeface(FontUtil.getOpenSansRegular(activity.getResources().getAssets()));
                    tv.setTextColor(activity.getResources().getColor(R.color.orange));
                    snackbar.show();
                }
            }, 1000);

        }
    }

    /**
     * Shows at once, without the one-second delay used by the plain snackbar methods. The retry
     * action only dismisses the snackbar and starts no reload, so any retry work has to happen in
     * the caller.
     */
    public static void showNetworkLostSnackBarWithActionButton(final Activity activity){
        final View rootview = activity.getWindow().getDecorView().findViewById(R.id.coordinator_layout);
        if (rootview != null) {
                // The action label is upper-cased using the default locale.
                String actionName=activity.getString(R.string.retry).toUpperCase();
                final Snackbar snackbar = Snackbar.make(rootview,activity.getString(R.string.networkLost_message), Snackbar.LENGTH_LONG);
                snackbar.setAction(actionName, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar.dismiss();
                    }
                });
                TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setTypeface(FontUtil.getOpenSansRegular(activity.getResources().getAssets()));
                tv.setTextColor(activity.getResources().getColor(R.color.orange));
                snackbar.show();
        }
    }

    /**
     * Takes the anchor view from the caller instead of searching for coordinator_layout; a null
     * view means no snackbar.
     */
    public static void showNetworkLostSnackBarWithActionButton(final Activity activity,View rootview){
        if (rootview != null) {
            String actionName=activity.getString(R.string.retry).toUpperCase();
            final Snackbar snackbar = Snackbar.make(rootview,activity.getString(R.string.networkLost_message), Snackbar.LENGTH_LONG);
            snackbar.setAction(actionName, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    snackbar.dismiss();
                }
            });
            TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTypeface(FontUtil.getOpenSansRegular(activity.getResources().getAssets()));
            tv.setTextColor(activity.getResources().getColor(R.color.orange));
            snackbar.show();
        }
    }

    /**
     * Makes the same toast choice as the Context overload but never checks global mode, so it
     * never opens the dialog.
     */
    public static void displayNetworkLostMessage() {
        if (!NetworkUtils.isNetworkAvailable()) {
            if (!NetworkUtils.isWifiEnabled()) {
                showToastAlert(R.string.networkLost);
            } else {
                showToastAlert(R.string.internetLost);
            }
        }
    }

    /**
     * Shows a long toast on the application context, so no Activity is needed. In global mode it
     * first cancels the previous global-mode toast if that toast is still visible, so new messages
     * replace old ones instead of queueing. The new toast is then enlarged and stored for the next
     * call.
     */
    public static void showToastAlert(String message) {
        // getView() on the stored toast is called directly. That is fine because a toast is stored
        // only after its view was checked to be non-null.
        if (UserSettings.isHondaGlobalModeEnabled() && globalToast != null && globalToast.getView().isShown()) {
            globalToast.cancel();
        }

        Toast toast = Toast.makeText(AhaApplication.getAppContext(), message, Toast.LENGTH_LONG);
        // When getView() returns null, the toast is shown without styling.
        if (toast.getView() != null) {
            // android.R.id.message is the platform id of the text view in the default toast
            // layout.
            TextView textView = toast.getView().findViewById(android.R.id.message);
            if (textView != null) {
                textView.setGravity(Gravity.CENTER);
                if (UserSettings.isHondaGlobalModeEnabled()) {
                    globalToast = toast;
                    // setTextSize with a single argument uses scaled pixels, so this is 30 sp.
                    textView.setTextSize(30);
                }
            }
        }
        toast.show();
    }


    /**
     * Resolves the string resource through the application context and delegates, so resource-id
     * toasts and text toasts behave the same.
     */
    public static void showToastAlert(int resId) {
        showToastAlert(AhaApplication.getAppContext().getString(resId));
    }

    /**
     * A null title or message is simply left out of the dialog. When ActionItem is true an OK
     * button is added; it runs the given listener, or only dismisses when the listener is null.
     * When ActionItem is false the dialog has no buttons and closes through back or an outside
     * touch, because it is cancelable. ActionItem is a boxed Boolean that is unboxed at the if, so
     * passing null throws NullPointerException.
     */
    public static void showAlert(String title, String message, Context context, Boolean ActionItem, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);
        if (title != null) {
            dialog_builder.setTitle(title);
        }
        if (message != null) {
            dialog_builder.setMessage(message);
        }
        dialog_builder.setCancelable(true);
        if (ActionItem) {
            if (listener != null)
                dialog_builder.setPositiveButton(R.string.ok, listener);
            else {
                dialog_builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }

                });

            }
        }

        AlertDialog alert = dialog_builder.create();
        alert.show();
    }

    /**
     * Custom yes/no confirmation built on custom_alert_dialog_with_two_button. Outside touches do
     * not close it, but back still can, because cancelable keeps its default.
     */
    public static void showLogOutAlertDialog(final Activity activityContext) {
        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_with_two_button);
        dialog.setCanceledOnTouchOutside(false);
        TextView textMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        textMessage.setTypeface(FontUtil.getRobotoMedium(activityContext.getAssets()));
        TextView textActionYES = (TextView) dialog.findViewById(R.id.txtAction1);
        TextView textActionNO = (TextView) dialog.findViewById(R.id.txtAction2);

        textMessage.setText(activityContext.getString(R.string.log_out_of_aha));
        textActionYES.setText(activityContext.getString(R.string.yes));
        textActionNO.setText(activityContext.getString(R.string.no));
        // On yes, the application-level logout runs first, then the dialog is dismissed and the
        // activity is finished.
        textActionYES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AhaApplication) activityContext.getApplicationContext()).logout();
                dialog.dismiss();
                activityContext.finish();
                UserSettings.setUserSelectedMenuIndex(UserSettings.getUserSelectedMenuIndex());

            }
        });

        textActionNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Variant using the v2 layout: the window is stretched to full width with wrap-content height
     * and given a transparent background, so the layout's own drawing forms the visible dialog.
     */
    public static void showLogOutAlertDialogForV2(final Activity activityContext) {

        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_with_two_button_v2);
        dialog.setCanceledOnTouchOutside(false);
        TextView textMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        TextView textActionYES = (TextView) dialog.findViewById(R.id.txtAction1);
        TextView textActionNO = (TextView) dialog.findViewById(R.id.txtAction2);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // The existing attributes are copied first so that only width and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        //below line is used to make the window background transparent
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));


        textMessage.setText(activityContext.getString(R.string.log_out_of_aha));
        textActionYES.setText(activityContext.getString(R.string.yes));
        textActionNO.setText(activityContext.getString(R.string.no));
        // Yes opens the welcome page, then finishAffinity closes this activity and every activity
        // below it in the task with the same affinity, so back cannot return to the signed-in
        // screens. The guest logout on the application object runs last.
        textActionYES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(activityContext, WelcomePageActivity.class);
                activityContext.startActivity(intent);
                ActivityCompat.finishAffinity(activityContext);
                if (activityContext != null)
                    ((AhaApplication) activityContext.getApplicationContext()).GuestLogout();

            }
        });

        textActionNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Same logout flow as the v2 dialog but built as a standard AlertDialog. setCancelable(false)
     * means only the two buttons can close it.
     */
    public static void showLogoutDialogV3(Activity activityContext) {
        new AlertDialog.Builder(activityContext)
                .setTitle(activityContext.getString(R.string.log_out_of_aha))

                .setPositiveButton(activityContext.getString(R.string.account_logout), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(activityContext, WelcomePageActivity.class);
                        activityContext.startActivity(intent);
                        ActivityCompat.finishAffinity(activityContext);
                        if (activityContext!=null)
                            ((AhaApplication)activityContext.getApplicationContext()).GuestLogout();

                    }
                })

                .setNegativeButton(activityContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * Three-button prompt for a user who has not registered: log in, create an account, or cancel.
     * Each handler checks isShowing before dismissing.
     */
    public static void showGuestLogOutAlertDialog(final Activity activityContext) {

        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_with_three_button);
        dialog.setCanceledOnTouchOutside(false);
        TextView textMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        textMessage.setTypeface(FontUtil.getRobotoMedium(activityContext.getAssets()));
        TextView textActionYES = (TextView) dialog.findViewById(R.id.txtAction1);
        TextView textActionNO = (TextView) dialog.findViewById(R.id.txtAction2);
        TextView txtAction3 = (TextView) dialog.findViewById(R.id.txtAction3);
        textMessage.setText(activityContext.getString(R.string.you_haven_not_yet_registered_with_us));
        textActionYES.setText(activityContext.getString(R.string.log_in_cap));
        textActionNO.setText(activityContext.getString(R.string.create_an_account));
        txtAction3.setText(activityContext.getString(R.string.cancel));
        textActionYES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
                // Before returning to the welcome page, the log-in path sets MainActivity.onePass,
                // clears the API's auto-resume flag, stops the player and logs out the service. It
                // then finishes only this activity.
                MainActivity.onePass = true;
                Api.Instance.isAutoResumeSuccess = false;
                NewStationPlayerImpl.getInstance().stopPlayer();
                AhaServiceSingleton.getImplInstance().logout();
                Intent in = new Intent(activityContext, WelcomePageActivity.class);
                activityContext.startActivity(in);
                activityContext.finish();

            }
        });

        // Create-an-account leaves the current activity open beneath the registration screen,
        // unlike the log-in path, which finishes it.
        textActionNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Intent intent = new Intent(activityContext, NewUserRegistrationActivity.class);
                activityContext.startActivity(intent);
            }
        });

        txtAction3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Overload for screens that host an on-site WebView: each button also loads the
     * associated-accounts URL into that view when ApiUtil returns a non-empty one. Unlike the
     * single-argument version, log in neither logs out nor finishes the activity; it only stops
     * the player and opens the welcome page.
     */
    public static void showGuestLogOutAlertDialog(final Activity activityContext, final WebView onSiteWebView) {
        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_with_three_button);
        dialog.setCanceledOnTouchOutside(false);
        TextView textMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        textMessage.setTypeface(FontUtil.getRobotoMedium(activityContext.getAssets()));
        TextView textActionYES = (TextView) dialog.findViewById(R.id.txtAction1);
        TextView textActionNO = (TextView) dialog.findViewById(R.id.txtAction2);
        TextView txtAction3 = (TextView) dialog.findViewById(R.id.txtAction3);
        textMessage.setText(activityContext.getString(R.string.you_haven_not_yet_registered_with_us));
        textActionYES.setText(activityContext.getString(R.string.log_in_cap));
        textActionNO.setText(activityContext.getString(R.string.create_an_account));
        txtAction3.setText(activityContext.getString(R.string.cancel));
        textActionYES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
                NewStationPlayerImpl.getInstance().stopPlayer();
                // getAssociatedAccountsUrl is called with null here and in both other handlers, so
                // all three load the same URL. TextUtils.isEmpty also treats a null result as
                // empty and skips loading.
                String login_url = ApiUtil.getAssociatedAccountsUrl(null);
                if(!TextUtils.isEmpty(login_url)){
                    onSiteWebView.loadUrl(login_url);
                }
                Intent in = new Intent(activityContext, WelcomePageActivity.class);
                activityContext.startActivity(in);

            }
        });

        textActionNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
                String register = ApiUtil.getAssociatedAccountsUrl(null);
                if(!TextUtils.isEmpty(register)){
                    onSiteWebView.loadUrl(register);
                }
                Intent intent = new Intent(activityContext, NewUserRegistrationActivity.class);
                activityContext.startActivity(intent);
            }
        });

        txtAction3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String cancel = ApiUtil.getAssociatedAccountsUrl(null);
                if(!TextUtils.isEmpty(cancel)){
                    onSiteWebView.loadUrl(cancel);
                }

                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Reuses the three-button layout as a two-button prompt: the log-in button gets its text but
     * is then hidden with GONE and given no listener, which leaves create-an-account and cancel.
     */
    public static void showGuestCreateAnAccountAlertDialog(final Activity activityContext) {

        final Dialog dialog = new Dialog(activityContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog_with_three_button);
        dialog.setCanceledOnTouchOutside(false);
        TextView textMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        textMessage.setTypeface(FontUtil.getRobotoMedium(activityContext.getAssets()));
        TextView textActionYES = (TextView) dialog.findViewById(R.id.txtAction1);
        TextView createAnAccount = (TextView) dialog.findViewById(R.id.txtAction2);
        TextView txtAction3 = (TextView) dialog.findViewById(R.id.txtAction3);
        textMessage.setText(activityContext.getString(R.string.guest_log_out));
        textActionYES.setText(activityContext.getString(R.string.log_in_cap));
        textActionYES.setVisibility(View.GONE);
        createAnAccount.setText(activityContext.getString(R.string.createAnAccount));
        txtAction3.setText(activityContext.getString(R.string.cancel));


        createAnAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
                Intent intent = new Intent(activityContext, NewUserRegistrationActivity.class);
                activityContext.startActivity(intent);
            }
        });

        txtAction3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Builds but does not show a non-cancelable dialog from any layout, so neither back nor an
     * outside touch closes it and the caller must dismiss it. The layout must contain a TextView
     * with id txtMessage, or findViewById returns null and setText throws.
     */
    public static Dialog getCustomProgressDialog(final Context context, int layout, String mgs) {
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        txtMessage.setText(mgs);

        return dialog;
    }

    /**
     * Attributes are copied before show() and applied after it, so full width and wrap-content
     * height replace whatever the window had when it was shown.
     */
    public static void ShowDialogInFullScreen(Dialog dialog) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Builds a dialog that neither back nor an outside touch can close. With a listener, OK and
     * quit both go to it, and it tells them apart by the which argument, BUTTON_POSITIVE or
     * BUTTON_NEGATIVE. Without a listener, both buttons carry the ok string and simply cancel.
     */
    public static void showAlertWithTwoButtons(Context context,String title,String message,DialogInterface.OnClickListener listener){
        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(context);
        if (title != null) {
            dialog_builder.setTitle(title);
        }

        if (message != null) {
            dialog_builder.setMessage(message);
        }
        if (listener != null) {
            dialog_builder.setPositiveButton(context.getString(R.string.ok), listener);
            dialog_builder.setNegativeButton(context.getString(R.string.quit), listener);
        } else {
            dialog_builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }

            });
            dialog_builder.setNegativeButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }

            });

        }
        final AlertDialog alertDialog = dialog_builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Keeps one network dialog on screen while the network is down and closes it once the network
     * returns. The connection-guide link is greyed out and disabled while the application reports
     * the vehicle as running, both when the dialog is built and whenever the distraction notifier
     * reports a change. The context must be an Activity, because it is cast for isFinishing and
     * setOwnerActivity.
     */
    public static void showHondaDialog(final Context context) {

        if (!NetworkUtils.isNetworkAvailable()) {

            // The listener restyles the link only when both mDialog and mTextView are set, so an
            // update that arrives after close, when mDialog is null, changes nothing.
            if (mdriverDistractionListener == null) {
                mdriverDistractionListener = new DriverDistractionNotifier.OnDriverDistractionStateChangeListener() {
                    public void onDriverDistractionUpdate(DriverDistractionNotifier.DriverDistractionMessage message) {
                        ALog.i("Alerts","Driver Distarction message::::"+message.getRunningReg());
                        // The callback reads the application's running flag rather than the
                        // message contents; the message is only logged.
                        if (AhaApplication.isVehicleInRunningMode) {
                            if (mDialog != null && mTextView != null) {
                                mTextView.setEnabled(false);
                                mTextView.setTextColor(Color.parseColor("#8A8A8A"));
                            }
                        }else{
                            if (mDialog != null && mTextView != null) {
                                mTextView.setEnabled(true);
                                mTextView.setTextColor(Color.parseColor("#3399FF"));
                            }
                        }
                    }
                };
            }

            // Nothing is shown over a screen whose simple class name is ConnectionGuideActivity,
            // which is the screen the link opens.
            String classname=context.getClass().getSimpleName();
            if (classname.equals("ConnectionGuideActivity")){
                return;
            }

            // A finishing activity should not host a new dialog window, so the method returns
            // early.
            if (((Activity)context).isFinishing()){
                return;
            }


            // A dialog left over from a destroyed activity is dropped and its listener removed, so
            // that a new one is built on the current context.
            if (mDialog != null && mDialog.getOwnerActivity() != null && mDialog.getOwnerActivity().isDestroyed()) {
                mDialog = null;
                DriverDistractionNotifier.Instance.removeListener(mdriverDistractionListener);
            }

            if (mDialog == null) {
                mDialog = new Dialog(context);
                mDialog.setOwnerActivity((Activity) context);
            }


            // Returning while the dialog is already on screen avoids inflating its content again
            // and registering the listener twice.
            if (mDialog.isShowing()) {
                return;
            }

            // requestWindowFeature has to come before setContentView, which is why the no-title
            // request sits first.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.custom_honda_alert_network);
            mDialog.setCanceledOnTouchOutside(false);
            Button okButton = (Button) mDialog.findViewById(R.id.button_honda_network_ok);
            mTextView = (TextView) mDialog.findViewById(R.id.connectionGuideText);


            // The initial state follows the running flag; the listener only reacts to later
            // changes.
            if(AhaApplication.isVehicleInRunningMode){
                ALog.i("Alerts","Vehicle is running");
                mTextView.setEnabled(false);
                mTextView.setTextColor(Color.parseColor("#8A8A8A"));
            }


            // Tapping the link clears the shared state and opens the connection guide, where the
            // name check above keeps this dialog from reappearing.
            mTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                    mDialog = null;
                    DriverDistractionNotifier.Instance.removeListener(mdriverDistractionListener);
                    Intent intent = new Intent(context, ConnectionGuideActivity.class);
                    context.startActivity(intent);
                }
            });

            // Runs on every dismissal, including back, so mDialog and the listener registration
            // are cleared together even when no button was pressed.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    ALog.i("Alerts","onDismiss called");
                    mDialog = null;
                    DriverDistractionNotifier.Instance.removeListener(mdriverDistractionListener);
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                        DriverDistractionNotifier.Instance.removeListener(mdriverDistractionListener);
                    }
                }
            });

            // The listener is registered just before show, matching the removals on the dismiss
            // paths.
            if (!mDialog.isShowing()) {
                DriverDistractionNotifier.Instance.addListener(mdriverDistractionListener);
                mDialog.show();
            }

        } else {
            // With the network back, any open dialog is closed.
            CloseHondaDialog();
        }
    }

    /**
     * Dismisses and forgets the shared dialog if one exists. The listener is removed in every
     * case, even when no dialog is present.
     */
    public static void CloseHondaDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            // Cleared here as well as in onDismiss, so the field is null at once rather than only
            // after the dismiss callback has run.
            mDialog = null;
        }
        DriverDistractionNotifier.Instance.removeListener(mdriverDistractionListener);
    }

}
