package hu.evvovo.pixelchests.libs.slf4j;

import hu.evvovo.pixelchests.libs.slf4j.helpers.NOPLoggerFactory;

/**
 * Hands out loggers from the only factory bundled here, the no-op one.
 */
public final class LoggerFactory {

    private static final ILoggerFactory FACTORY = new NOPLoggerFactory();

    private LoggerFactory() {
    }

    public static Logger getLogger(String name) {
        return FACTORY.getLogger(name);
    }
}
