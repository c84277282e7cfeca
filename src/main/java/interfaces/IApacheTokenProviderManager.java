/*
 * Extends the token provider contract with Apache HttpClient access: a client and a credentials
 * provider built from given credentials.
 */
package interfaces;

import models.Credentials;

import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;

public interface IApacheTokenProviderManager extends ITokenProviderManager {
    CloseableHttpClient getHttpClient(Credentials credentials);

    CredentialsProvider getDefaultCredentialsProvider(Credentials credentials);
}
