/*
 * Two ways to schedule a runnable: after a delay in milliseconds, or at an instant on the uptime
 * clock.
 */
package action;

/**
 * Posts work to the main thread under the implementor as token.
 */
public interface HandlerAction {

    boolean postDelayed(Runnable action, long delayMillis);

    boolean postAtTime(Runnable action, long uptimeMillis);
}
