// Stand-in for the LayaAir game engine (a native engine, not rebuilt here): it keeps the proxy and the
// options, logs each call under the tag "GameEngine" and shows a plain view naming the game's URL.
package layaair.game.Market;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
    private static final String TAG = "GameEngine";
    private final Context mContext;
    private final HashMap<String, String> mOptions = new HashMap<String, String>();
    private IPluginRuntimeProxy mProxy = null;
    private TextView mView = null;

    public GameEngine(Context context) {
        mContext = context;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        mProxy = proxy;
        Log.i(TAG, "set_runtime_proxy " + proxy.getClass().getName());
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        mOptions.put(key, value);
        Log.i(TAG, "set_option " + key + "=" + value);
    }

    /**
     * In this stub the call only logs the type, whereas LayaAir's engine starts its runtime here.
     */
    @Override
    public void game_plugin_init(int type) {
        Log.i(TAG, "init " + type);
    }

    @Override
    public View game_plugin_get_view() {
        if (mView == null) {
            mView = new TextView(mContext);
            mView.setText("LayaAir: " + mOptions.get("gameUrl"));
            mView.setTextColor(0xFFFFFFFF);
            mView.setBackgroundColor(0xFF263238);
            mView.setGravity(Gravity.CENTER);
            mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mView;
    }

    @Override
    public void game_plugin_onPause() {
        Log.i(TAG, "onPause");
    }

    @Override
    public void game_plugin_onResume() {
        Log.i(TAG, "onResume");
    }

    @Override
    public void game_plugin_onDestory() {
        Log.i(TAG, "onDestory");
    }
}
