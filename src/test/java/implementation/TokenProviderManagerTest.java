/*
 * Uses the shared server to show that the default credentials earn a token for entity "orders" and
 * that a wrong password yields null.
 */
package implementation;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import models.Credentials;
import models.Logger;

import org.junit.Test;

public class TokenProviderManagerTest {

    @Test
    public void issuesTokenOnlyForTheRightCredentials() throws Exception {
        LogServiceServer.start();
        TokenProviderManager manager = new TokenProviderManager();
        Logger logger = new Logger("orders", "http://127.0.0.1:8089/logs");

        String header = manager.getTokenWithDefaultCredentials(logger).toString();
        assertTrue(header.startsWith("Bearer "));
        assertTrue(LogServiceServer.issuedTokens.contains(header.substring("Bearer ".length())));

        // Same user with a wrong password gets a 401 from the server, and getToken must return
        // null rather than throw.
        assertNull(manager.getToken(logger, new Credentials("logger", "wrong")));
    }
}
