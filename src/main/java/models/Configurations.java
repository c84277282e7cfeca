package models;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings read from a properties file on the classpath; a missing file gives empty settings.
 */
public class Configurations {
    private final Properties properties = new Properties();

    public static Configurations buildFrom(String name) {
        Configurations config = new Configurations();
        try (InputStream in = Configurations.class.getClassLoader().getResourceAsStream(name)) {
            if(in != null)
                config.properties.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return config;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
