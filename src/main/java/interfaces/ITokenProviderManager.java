/*
 * Contract for getting a Token for a Logger, with explicit Credentials or the defaults, from the
 * token provider's URL.
 */
package interfaces;

import java.net.MalformedURLException;
import java.net.URL;

import models.Credentials;
import models.Logger;
import models.Token;

public interface ITokenProviderManager {
    URL getTokenProviderURL() throws MalformedURLException;

    Credentials getDefaultCredentials();

    Token getToken(Logger logger, Credentials credentials);

    Token getTokenWithDefaultCredentials(Logger logger);
}
