/*
 * Callbacks through which a Downloader reports a finished download or an error, plus onStart and
 * onFinish hooks.
 */
package unnamed;

public interface LoadCallback {
    public void onLoaded(Downloader downloader);
 
    public void onError(String err);
    
    public void onStart();
    
    public void onFinish();
}
