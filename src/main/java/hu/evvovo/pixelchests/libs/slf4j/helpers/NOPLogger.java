/*
 * Provides the shared NOP_LOGGER instance, whose constructor sets its name to "NOP".
 */
package hu.evvovo.pixelchests.libs.slf4j.helpers;

/**
 * A logger that discards everything.
 */
public class NOPLogger extends NamedLoggerBase {

    private static final long serialVersionUID = -517220405410904473L;

    public static final NOPLogger NOP_LOGGER = new NOPLogger();

    protected NOPLogger() {
        name = "NOP";
    }
}
