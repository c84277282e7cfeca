/*
 * Logback appender that hands each logging event to a TranspriemLogger, which is built once in the
 * constructor from the URL and entity read out of transpriem-logger.properties.
 */
package appender;

import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.AppenderBase;

import implementation.TranspriemLogger;

import interfaces.ITranspriemLogger;

import java.net.MalformedURLException;

import models.Configurations;
import models.Logger;

public class TranspriemLoggerAppender extends AppenderBase<LoggingEvent> {
    private ITranspriemLogger transpriemLogger;

    public TranspriemLoggerAppender() {
        try {
            Configurations config = Configurations.buildFrom("transpriem-logger.properties");
            String url = config.getProperty("TRANSPRIEM_LOGGER_URL");
            String entity = config.getProperty("TOKENS_LOGGER_ENTITY");

            Logger logger = new Logger(entity, url);

            transpriemLogger = new TranspriemLogger(logger);

        } catch (MalformedURLException e) {
            // On a malformed URL the stack trace is printed and the field is left null, so the
            // appender still starts.
            e.printStackTrace();
        }
    }

    @Override
    protected void append(LoggingEvent event)
    {
        // A null logger means construction failed, so events are dropped instead of throwing from
        // the logging path.
        if(transpriemLogger != null)
            transpriemLogger.addLog(event);
    }
}
