package unnamed;

/**
 * Told by SmsSender when a text went out.
 */
public interface SmsResultListener {
    /**
     * No result is passed; the implementation decides what to show.
     */
    public void showResult();
}
