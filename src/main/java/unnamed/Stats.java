package unnamed;

/**
 * The counts of a test run: passed, failed, errors, run and total, and its time.
 */
public final class Stats {

    private static int passCount;
    private static int runCount;
    private static int total;
    private static int failureCount;
    private static int errorCount;
    private static long startMillis;
    private static long elapsedMillis;
    private static boolean passing;

    public static boolean isPassing() {
        return passing;
    }

    public static int getPassCount() {
        return passCount;
    }

    public static int getTotal() {
        return total;
    }

    public static int getRunCount() {
        return runCount;
    }

    public static int getFailureCount() {
        return failureCount;
    }

    public static int getErrorCount() {
        return errorCount;
    }

    public static long getElapsedMillis() {
        return elapsedMillis;
    }

    public static void recordError() {
        errorCount++;
        // An error or a failure clears the passing flag that start() set.
        passing = false;
    }

    public static void addTotal(int count) {
        total += count;
    }

    public static void recordFailure() {
        failureCount++;
        passing = false;
    }

    public static void recordPass() {
        passCount++;
    }

    public static void recordRun() {
        runCount++;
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
        passing = true;
        startMillis = System.currentTimeMillis();
        runCount = 0;
        total = 0;
        passCount = 0;
        failureCount = 0;
        errorCount = 0;
    }
}
