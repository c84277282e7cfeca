/*
 * Single-method contract that takes one logback event to forward.
 */
package interfaces;

import ch.qos.logback.classic.spi.ILoggingEvent;

public interface ITranspriemLogger {
    void addLog(ILoggingEvent event);
}
