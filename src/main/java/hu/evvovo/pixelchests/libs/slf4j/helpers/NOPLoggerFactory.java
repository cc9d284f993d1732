package hu.evvovo.pixelchests.libs.slf4j.helpers;

import hu.evvovo.pixelchests.libs.slf4j.ILoggerFactory;
import hu.evvovo.pixelchests.libs.slf4j.Logger;

/**
 * Logger factory that always returns the no-op logger.
 */
public class NOPLoggerFactory
        implements ILoggerFactory {

    public NOPLoggerFactory() {
    }

    /**
     * Every name gets the same shared NOP_LOGGER instance; nothing is created per call.
     */
    public Logger getLogger(final String name) {
        return NOPLogger.NOP_LOGGER;
    }
}
