/*
 * Exposes Dispatcher instances only through the static create factory, since the constructor is
 * private.
 */
package app.core;

import java.util.LinkedList;

public class Dispatcher {
    private Dispatcher() {
        final LinkedList list = new LinkedList<Object>();
    }

    public static Dispatcher create() {
        return new Dispatcher();
    }

    public void dispatch(final Event event) {

    }
}
