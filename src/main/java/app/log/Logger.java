/*
 * Accepts a tag and a message for logging; the body is empty, so every call does nothing.
 */
package app.log;

public class Logger {
  public static synchronized void log(String tag, String msg) {}
}
