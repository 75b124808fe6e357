/*
 * Holds a single mutable static int counter shared by all callers.
 */
package jp.co.veltator.mujinikki.manager;

public class AsyncTaskManager {
    public static int count = 0;
}
