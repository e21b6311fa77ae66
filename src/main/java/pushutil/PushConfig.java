/*
 * One eagerly created instance serves the whole process; the volatile flag makes a write from one
 * thread visible to reads on others.
 */
package pushutil;

/**
 * Push settings kept for the running app: whether the default notification channel was made.
 */
public class PushConfig {

    private static final PushConfig INSTANCE = new PushConfig();

    private volatile boolean defaultChannelCreated;

    private PushConfig() {
    }

    public static PushConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDefaultChannelCreated() {
        return defaultChannelCreated;
    }

    public void setDefaultChannelCreated(boolean created) {
        defaultChannelCreated = created;
    }
}
