/*
 * Callback interface whose single method signals an edit to listeners.
 */
package jp.co.veltator.mujinikki.event;

import java.util.EventListener;

public interface DiaryEditListener extends EventListener {
    public void diaryWasEdited();
}
