/*
 * Immutable holder for a single success flag set at construction.
 */
package jp.co.veltator.mujinikki.event;

public class EventObject {

    private boolean success;

    public EventObject(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
