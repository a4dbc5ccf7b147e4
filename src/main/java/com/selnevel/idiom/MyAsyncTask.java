/*
 * Background task that logs and runs window.onNativePause('pause') in the JS engine on an
 * AsyncTask worker thread, returning an empty string.
 */
package com.selnevel.idiom;

import android.os.AsyncTask;
import android.util.Log;

import layaair.game.browser.ConchJNI;

class MyAsyncTask extends AsyncTask<Integer, Integer, String> {

    @Override
    protected String doInBackground(Integer... params) {
        Log.e("0", "!!!!!!!!!! SpaceConch5 doInBackground RunJS");
        ConchJNI.RunJS("window.onNativePause('pause')");
        return "";
    }

}
