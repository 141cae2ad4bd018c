package unnamed;

/**
 * Static counters shared by the whole application.
 */
public final class Stats {

    private static int connectCount;
    private static int parseCount;
    private static int bytesRead;
    private static int failureCount;
    private static int skipCount;
    private static long startMillis;
    private static long elapsedMillis;
    private static boolean active;

    public static boolean isActive() {
        return active;
    }

    public static int getConnectCount() {
        return connectCount;
    }

    public static int getBytesRead() {
        return bytesRead;
    }

    public static int getParseCount() {
        return parseCount;
    }

    public static int getFailureCount() {
        return failureCount;
    }

    public static int getSkipCount() {
        return skipCount;
    }

    public static long getElapsedMillis() {
        return elapsedMillis;
    }

    public static void recordSkip() {
        skipCount++;
        // A skip or a failure clears the active flag that start() set.
        active = false;
    }

    public static void addBytes(int bytes) {
        bytesRead += bytes;
    }

    public static void recordFailure() {
        failureCount++;
        active = false;
    }

    public static void recordConnect() {
        connectCount++;
    }

    public static void recordParse() {
        parseCount++;
    }

    /**
     * Elapsed time is measured from the last start() call.
     */
    public static void updateElapsed() {
        long now = System.currentTimeMillis();
        elapsedMillis = now - startMillis;
    }

    /**
     * Resets the counters and restarts the clock; elapsedMillis keeps its value.
     */
    public static void start() {
        active = true;
        startMillis = System.currentTimeMillis();
        parseCount = 0;
        bytesRead = 0;
        connectCount = 0;
        failureCount = 0;
        skipCount = 0;
    }
}
