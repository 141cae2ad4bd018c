/*
 * Groups ItemContainer children into one node: count adds up what each child reports, and run
 * hands the same listener to each child in the order they were added. The listener's cancelled
 * flag is checked before every child, so setting it stops the walk.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class CompositeNode implements ItemContainer {
    private String name;
    private Vector children = new Vector(10);
    
    public final void add(ItemContainer child) {
        children.addElement(child);
    }
    
    public final int count() {
        int count = 0;
        final int ccount = children.size();
        for (int i = 0; i < ccount; i++) {
            count += ((ItemContainer)children.elementAt(i)).count();
        }
        return count;
    }
    
    public final void run(TaskListener listener) {
        Enumeration enumeration = this.enumerate();
        while (enumeration.hasMoreElements()) {
            // The flag is read only between children, so a child that is already running finishes;
            // only the children after it are skipped.
            if (listener.cancelled) {
                break;
            }
            ((ItemContainer)enumeration.nextElement()).run(listener);
        }    
    }
    
    private Enumeration enumerate() {
        return children.elements();
    }
    
    /**
     * Falls back to the default Object text whenever name is null.
     */
    public final String toString() {
        if (name != null) {
            return name;
        }
        else {
            return super.toString();
        }
    }
}
