/*
 * Pairs an entity name with a target URL; the URL is parsed in the constructor, so malformed input
 * throws MalformedURLException there.
 */
package models;

import java.net.MalformedURLException;
import java.net.URL;

public class Logger {
    private final String entity;
    private final URL url;

    public Logger(String entity, String url) throws MalformedURLException {
        this.entity = entity;
        this.url = new URL(url);
    }

    public String getEntity() {
        return entity;
    }

    public URL getURL() {
        return url;
    }
}
