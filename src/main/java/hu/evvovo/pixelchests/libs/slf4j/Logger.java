/*
 * Declares the one thing these loggers expose here: their name.
 */
package hu.evvovo.pixelchests.libs.slf4j;

public interface Logger {
  public String getName();
}
