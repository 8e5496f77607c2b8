/*
 * Start screen that counts launches in default preferences under "mNumExecsSplash", then opens
 * Main and finishes itself. Up to the fifth launch it goes straight to Main; from the sixth on it
 * first waits 1.5 seconds on a background task.
 */
package com.mitaria.dict.enjp.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class SplashActivity extends Activity {
    protected SharedPreferences prefs;
    /**
     * Launch count including the current one, read and incremented in onCreate.
     */
    protected int mNumExecsSplash = 0;

    private void launchMain() {
        Intent intent = new Intent(SplashActivity.this, Main.class);
        startActivity(intent);
        // finish removes the splash, so Back from Main does not return to it.
        finish();
    }

    private AsyncTask<Void, Void, Void> createDelayTask() {

        return new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Void doInBackground(Void... arg0) {
                try {
                    // Sleeping in doInBackground keeps the main thread free while the splash stays
                    // visible; onPostExecute then starts Main on the main thread.
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                launchMain();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        mNumExecsSplash = prefs.getInt("mNumExecsSplash", 0);
        mNumExecsSplash++;
        editor.putInt("mNumExecsSplash", mNumExecsSplash);
        // The count is committed before the branch, so even a launch that leaves at once is
        // counted. Example: a stored 5 becomes 6, which is above 5 and takes the delayed path.
        editor.commit();

        // Keep the splash shown for a moment once the app has been opened more than five times
        if (mNumExecsSplash > 5) {
            createDelayTask().execute();
        } else {
            // Launch main activity
            launchMain();
        }
    }
}
