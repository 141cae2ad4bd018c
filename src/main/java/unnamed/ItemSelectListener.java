/*
 * Receives the details canvas a selection was made on.
 */
package unnamed;

public interface ItemSelectListener {
    public void onItemSelected(MatchDetailsCanvas canvas);
}
