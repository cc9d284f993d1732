/*
 * Base for serializable loggers that keep only a name. On deserialization, readResolve replaces
 * the restored object with whatever LoggerFactory returns for that name, so the state that
 * survives is just the name.
 */
package hu.evvovo.pixelchests.libs.slf4j.helpers;

import hu.evvovo.pixelchests.libs.slf4j.Logger;
import hu.evvovo.pixelchests.libs.slf4j.LoggerFactory;

import java.io.ObjectStreamException;
import java.io.Serializable;

@SuppressWarnings("serial")
abstract class NamedLoggerBase implements Logger, Serializable {

    private static final long serialVersionUID = 7535258609338176893L;

    protected String name;

    public String getName() {
        return name;
    }

    /**
     * Replaces a deserialized instance with the logger registered under the same name.
     */
    protected Object readResolve() throws ObjectStreamException {
        return LoggerFactory.getLogger(getName());
    }
}
