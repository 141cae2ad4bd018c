/*
 * Declares a failure callback taking a message and a success callback carrying a LiveMatchParser.
 */
package unnamed;

public interface UpdateCallback {

    public void onFailure(String message);

    public void onLoaded(LiveMatchParser result);

}
