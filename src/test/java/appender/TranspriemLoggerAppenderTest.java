/*
 * Checks against the shared LogServiceServer that SLF4J events on "orders.checkout" reach /logs as
 * PUTs with a server-issued Bearer token and a JSON body, and that a failed token lookup drops an
 * event quietly.
 */
package appender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.LoggingEvent;

import com.fasterxml.jackson.databind.ObjectMapper;

import implementation.LogServiceServer;
import implementation.TranspriemLogger;

import java.util.Map;

import org.junit.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranspriemLoggerAppenderTest {

    // Fails rather than hangs when responses are not released and the connection pool runs dry.
    @Test(timeout = 20000)
    public void forwardsEachEventWithAnIssuedToken() throws Exception {
        LogServiceServer.start();
        Logger logger = LoggerFactory.getLogger("orders.checkout");
        logger.info("order {} placed", 42);
        logger.warn("stock low");
        logger.error("payment of 12 € failed");

        // The assertions follow the log calls with no waiting, so each event must be sent before
        // its call returns; the "€" checks that the body survives the server's UTF-8 decoding.
        String[][] expected = { { "INFO", "order 42 placed" }, { "INFO", "stock low" }, { "ERROR", "payment of 12 € failed" } };
        assertEquals(expected.length, LogServiceServer.logRequests.size());
        for(int i = 0; i < expected.length; i++) {
            String[] request = LogServiceServer.logRequests.get(i);
            assertEquals("PUT", request[0]);
            assertTrue(LogServiceServer.issuedTokens.contains(request[1].replaceFirst("^Bearer ", "")));
            // Parsing the body into a Map makes key order and whitespace irrelevant.
            assertEquals(Map.of("logger_type", "services", "log_type", expected[i][0], "module", "orders.checkout",
                    "data", expected[i][1]), new ObjectMapper().readValue(request[2], Map.class));
        }
    }

    @Test
    public void dropsAnEventWithoutThrowingWhenNoTokenIsIssued() throws Exception {
        LogServiceServer.start();
        // Counted first because every test that starts the server shares logRequests, and tests
        // may run in any order.
        int sent = LogServiceServer.logRequests.size();
        // Entity "unknown" gets a 404 from the token endpoint, so there is no token and nothing
        // may be sent.
        new TranspriemLogger(new models.Logger("unknown", "http://127.0.0.1:8089/logs")).addLog(new LoggingEvent(null,
                (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("orders.checkout"), Level.INFO, "lost", null, null));
        assertEquals(sent, LogServiceServer.logRequests.size());
    }
}
