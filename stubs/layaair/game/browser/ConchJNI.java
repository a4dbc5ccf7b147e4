// Stand-in for the LayaAir engine's native bridge (a native engine, not served and not rebuilt here):
// it logs under the tag "ConchJNI" what the game would receive.
package layaair.game.browser;

import android.util.Log;

public class ConchJNI {
    private static final String TAG = "ConchJNI";

    public static void RunJS(String js) {
        Log.i(TAG, "RunJS " + js);
    }

    public static void handleKeyEvent(int keyCode, int action) {
        Log.i(TAG, "handleKeyEvent " + keyCode + " " + action);
    }
}
