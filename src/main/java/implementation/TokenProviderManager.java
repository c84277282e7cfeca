/*
 * Fetches an access token by HTTP GET from a token provider whose base URL and basic-auth user and
 * password come from transpriem-logger.properties. getToken appends the logger's entity to the
 * provider URL. It sends the request through a client built with those credentials, then reads the
 * JSON reply's "type" and "token" fields into a Token. The configuration is reloaded on every
 * call, and nothing is cached between token requests.
 */
package implementation;

import com.fasterxml.jackson.databind.ObjectMapper;

import interfaces.IApacheTokenProviderManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import models.Configurations;
import models.Credentials;
import models.Logger;
import models.Token;

import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

public class TokenProviderManager implements IApacheTokenProviderManager {

    public TokenProviderManager(){}

    @Override
    public CloseableHttpClient getHttpClient(Credentials credentials) {
        return HttpClientBuilder.create()
                .setDefaultCredentialsProvider(
                        getDefaultCredentialsProvider(credentials))
                .build();
    }

    @Override
    public CredentialsProvider getDefaultCredentialsProvider(Credentials credentials){
        CredentialsProvider provider = new BasicCredentialsProvider();
        UsernamePasswordCredentials creds = new UsernamePasswordCredentials(credentials.getUser(), credentials.getPassword());
        // AuthScope.ANY lets the same user and password answer an auth challenge from any host,
        // port or realm.
        provider.setCredentials(AuthScope.ANY, creds );
        return provider;
    }

    @Override
    public URL getTokenProviderURL() throws MalformedURLException {
        // The properties file is parsed again on each call, so each token request rereads it.
        Configurations config = Configurations.buildFrom("transpriem-logger.properties");
        String url = config.getProperty("TOKENS_PROVIDER_URL");
        return new URL(url);
    }

    @Override
    public Credentials getDefaultCredentials() {
        Configurations config = Configurations.buildFrom("transpriem-logger.properties");
        String user = config.getProperty("TOKENS_USER_NAME");
        String password = config.getProperty("TOKENS_PASSWORD");
        return new Credentials(user, password);
    }

    @Override
    public Token getToken(Logger logger, Credentials credentials) {
        try {
            URI uri = URI.create(String.format( "%s%s",  getTokenProviderURL().toString(), logger.getEntity()));
            HttpGet request = new HttpGet(uri);

            // Try-with-resources closes both the response and the client, so a new client is built
            // and released for every token.
            try (CloseableHttpClient httpClient = getHttpClient(credentials);
                 CloseableHttpResponse response = httpClient.execute(request)) {

                HttpEntity entity = response.getEntity();

                // A response without a body, or any IOException, falls through to return null, and
                // callers must handle that.
                if (entity != null) {
                    ObjectMapper mapper = new ObjectMapper();
                    String content = EntityUtils.toString(entity);
                    // Keys missing from the JSON object come back as null, giving a Token with
                    // null type or token.
                    Map<String, String> result = mapper.readValue( content, Map.class);
                    return new Token( result.get("type"), result.get("token") );
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public Token getTokenWithDefaultCredentials(Logger logger) {
        // The interceptor in TranspriemLogger uses this entry point on every outgoing request.
        return getToken(logger, getDefaultCredentials());
    }

}
