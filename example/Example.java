import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A short application whose logback, configured by example/logback.xml, forwards its events
 * through the Transpriem logger appender.
 */
public class Example {

    public static void main(String[] args) {
        Logger logger = LoggerFactory.getLogger("orders.checkout");
        logger.info("order {} placed", 42);
        logger.warn("stock low");
        logger.error("payment failed");
    }
}
