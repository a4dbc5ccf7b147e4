// Stand-in for the LayaAir engine's script bridge: no engine registers one here, so GetInstance() is null.
package layaair.game.browser;

import layaair.game.conch.LayaConch5;

public class ExportJavaFunction {
    private static ExportJavaFunction ms_instance = null;
    public LayaConch5 m_pEngine = null;

    public static ExportJavaFunction GetInstance() {
        return ms_instance;
    }
}
