package app.core;

/**
 * What Dispatcher dispatches.
 */
public interface Event {
}
