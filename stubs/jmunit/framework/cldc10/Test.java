/*
 * Stand-in for JMUnit's CLDC 1.0 test MIDlet (not on Maven Central): only the members that
 * ResultCanvas calls. A test suite extends it and runs its tasks in test(). See stubs/README.md.
 */
package jmunit.framework.cldc10;

import javax.microedition.midlet.MIDlet;

public abstract class Test extends MIDlet {

    /** Runs the suite. */
    public abstract void test();

    public void destroyApp(boolean unconditional) {
    }
}
