// Stand-in for the LayaAir engine's settings: reads an ini stream and answers its keys.
package layaair.game.config;

import java.io.InputStream;
import java.util.Properties;

public class config {
    private static config ms_instance = new config();
    private final Properties m_props = new Properties();
    public boolean m_bCheckNetwork = true;

    public static config GetInstance() {
        return ms_instance;
    }

    public void init(InputStream in) {
        try {
            m_props.load(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getProperty(String key, String defaultValue) {
        return m_props.getProperty(key, defaultValue);
    }
}
