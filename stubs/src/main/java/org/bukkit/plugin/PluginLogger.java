// Stand-in for Paper's org.bukkit.plugin.PluginLogger (see README: stubs/).
package org.bukkit.plugin;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import standin.Out;

/**
 * A logger printing "[LEVEL] [Name] message" through standin.Out, a logged
 * Throwable's stack trace under it. A null name (the server's logger) prints no tag.
 */
public class PluginLogger extends Logger {

    public PluginLogger(String pluginName) {
        super(pluginName == null ? "Server" : pluginName, null);
        String tag = pluginName == null ? "" : "[" + pluginName + "] ";
        SimpleFormatter formatter = new SimpleFormatter();
        setUseParentHandlers(false);
        // Records below INFO are dropped; Paper's PluginLogger sets Level.ALL and passes its
        // records to the server logger.
        setLevel(Level.INFO);
        addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                String message = formatter.formatMessage(record);
                Out.println("[" + record.getLevel().getName() + "] " + tag + (message == null ? "" : message));
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    for (String line : trace.toString().split("\\R")) {
                        Out.println(line);
                    }
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }
}
