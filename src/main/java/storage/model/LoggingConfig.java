/*
 * An empty class with nothing to configure: no fields and no methods.
 */
package storage.model;

public class LoggingConfig {
}
