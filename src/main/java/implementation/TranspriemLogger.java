/*
 * Sends each logback event as a JSON document by HTTP PUT to the logger's URL. The class is also
 * its own request interceptor: the shared HttpClient calls process before each request. That
 * fetches a token with the default credentials and adds it as the Authorization header, so every
 * log PUT first triggers one token GET. Each event becomes a map with the keys logger_type,
 * log_type, module and data, and its level is collapsed to either INFO or ERROR.
 */
package implementation;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import interfaces.ITokenProviderManager;
import interfaces.ITranspriemLogger;

import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import models.Logger;
import models.Token;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class TranspriemLogger implements ITranspriemLogger, HttpRequestInterceptor {

    private final String loggerType = "services";
    private Map<Level, String> logTypeMapping;
    private Logger logger;
    private ITokenProviderManager tokenProviderManager;
    private HttpClient httpClient;

    public TranspriemLogger(Logger logger){
        this.logTypeMapping = new HashMap<>();
        this.logger = logger;
        mappingLogTypes();

        tokenProviderManager = new TokenProviderManager();

        // All fields that process reads are assigned above this line. The interceptor only runs
        // once addLog executes a request.
        httpClient = HttpClientBuilder
                .create()
                .addInterceptorFirst(this)
                .setDefaultHeaders(Collections.singletonList(new BasicHeader("Content-Type", "application/json")))
                .build();
    }

    /**
     * Only ERROR keeps its own label; TRACE, DEBUG, WARN and INFO all map to "INFO".
     */
    private void mappingLogTypes(){
        logTypeMapping.put(Level.INFO, "INFO");
        logTypeMapping.put(Level.TRACE, "INFO");
        logTypeMapping.put(Level.DEBUG, "INFO");
        logTypeMapping.put(Level.WARN, "INFO");
        logTypeMapping.put(Level.ERROR, "ERROR");
    }

    private String getEventRequestBody(ILoggingEvent event) throws JsonProcessingException {
        Map<String, Object> data = new HashMap<String, Object>();

        data.put("logger_type", loggerType);
        data.put("log_type", getLogType(event));
        data.put("module", event.getLoggerName());
        data.put("data", event.getFormattedMessage());

        ObjectMapper mapper = new ObjectMapper();
        // The output is pretty-printed JSON, and its key order follows HashMap iteration rather
        // than insertion order.
        return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(data);
    }

    private String getLogType(ILoggingEvent event){
        // Levels absent from the map, such as OFF or ALL, also fall back to "INFO".
        return logTypeMapping.getOrDefault(event.getLevel(), "INFO");
    }

    // Adds the authorization token to every outgoing request
    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
        Token token = tokenProviderManager.getTokenWithDefaultCredentials(logger);
        // Throwing here stops the PUT before it is sent. HttpClient raises the failure as an
        // IOException, which addLog catches.
        if(token == null)
            throw new HttpException("Transpriem Logger - no token from the token provider");
        // The header value is exactly what Token.toString produces.
        request.addHeader(new BasicHeader("Authorization", token.toString()));
    }

    @Override
    public void addLog(ILoggingEvent event) {
        try {

            HttpPut httpPut = new HttpPut(logger.getURL().toURI());
            StringEntity body = new StringEntity(getEventRequestBody(event), StandardCharsets.UTF_8);
            httpPut.setEntity(body);
            HttpResponse response = httpClient.execute(httpPut);
            System.out.println(String.format("Transpriem Logger - log status:%s",  response.getStatusLine().toString()));
            // Consuming the entity releases the connection back to the shared client's pool, so
            // later PUTs can reuse it.
            EntityUtils.consume(response.getEntity());

        } catch (URISyntaxException | IOException e) {
            // Failures are printed and swallowed, so a failed log delivery never throws into the
            // code that logged.
            e.printStackTrace();
        }

    }
}
