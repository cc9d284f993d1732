/*
 * Defines a factory that returns a Logger for a given name.
 */
package hu.evvovo.pixelchests.libs.slf4j;

public interface ILoggerFactory {
  Logger getLogger(String name);
}
