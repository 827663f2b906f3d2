/*
 * Runs one Robolectric test from a plain main and reports the outcome through the exit code: 0
 * when FirstScreen passed, 1 otherwise. The test builds MainActivity through to its resumed state
 * and hands the activity's content view to print, which other programs also call to dump a screen.
 */
package aha.android.aharadio.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the SDK demo app under Robolectric (AhaTestApp as the Application, MainActivity as the
 * launcher) and prints what its first screen shows.
 */
public class DemoAppMain {
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(FirstScreen.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = AhaTestApp.class)
    public static class FirstScreen {
        @Test
        public void show() {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }

    /**
     * Walks the view tree depth first and stops at any view that is not shown, so a hidden view
     * and all its children print nothing. EditText and Button are tested before TextView because
     * both extend it: a field prints as [hint: text], a button as (text), and any other text view
     * as its bare text.
     */
    public static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof EditText) {
            System.out.println("[" + ((EditText) v).getHint() + ": " + ((EditText) v).getText() + "]");
        } else if (v instanceof Button) {
            System.out.println("(" + ((Button) v).getText() + ")");
        } else if (v instanceof TextView) {
            System.out.println(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
