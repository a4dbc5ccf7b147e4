// Stand-in for the LayaAir engine's runtime proxy interface: the members that the app calls.
package layaair.game.IMarket;

import org.json.JSONObject;

public interface IPluginRuntimeProxy {
    void onCreated();

    void onPause();

    void onResume();

    void onDestroy();

    void Login(JSONObject jsonObj);

    void Pay(JSONObject jsonObj);
}
