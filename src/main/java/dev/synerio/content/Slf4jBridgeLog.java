/*
 * Routes each BridgeLog call to one shared SLF4J logger named by the mod id, through the single
 * INSTANCE. The warn and severe calls pass the cause along, so SLF4J prints its stack trace with
 * the message.
 */
package dev.synerio.content;

import dev.synerio.core.BridgeLog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The {@link BridgeLog} that hands bridge diagnostics to one SLF4J logger named after the mod. */
final class Slf4jBridgeLog implements BridgeLog {

    static final Slf4jBridgeLog INSTANCE = new Slf4jBridgeLog();

    private static final Logger LOGGER = LoggerFactory.getLogger(BridgeConstants.MOD_ID);

    private Slf4jBridgeLog() {}

    @Override
    public void debug(String message) {
        LOGGER.debug(message);
    }

    @Override
    public void info(String message) {
        LOGGER.info(message);
    }

    @Override
    public void warn(String message, Throwable cause) {
        LOGGER.warn(message, cause);
    }

    @Override
    public void severe(String message, Throwable cause) {
        // SLF4J has no severe level, so severe maps to error.
        LOGGER.error(message, cause);
    }
}
