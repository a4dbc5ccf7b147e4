// Stand-in for the LayaAir engine's runtime object (a native engine, not rebuilt here): it keeps the
// context, the screen orientation and the app's version, and does nothing on key, pause and resume.
package layaair.game.conch;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

public class LayaConch5 implements View.OnKeyListener {
    public static LayaConch5 ms_layaConche = null;
    public Context mCtx = null;
    public boolean m_bHorizontalScreen = true;
    public String m_appVersion = "";
    public int m_appLocalVersion = 0;
    private boolean m_bIsPlug = false;

    public LayaConch5() {
    }

    public void setContext(Context context) {
        mCtx = context;
    }

    public boolean getIsPlug() {
        return m_bIsPlug;
    }

    public String getLocalVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public int getLocalVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
