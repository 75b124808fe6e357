/*
 * Holds one listener and forwards informToActivity to it; setListener must be called first, or the
 * call throws NullPointerException.
 */
package jp.co.veltator.mujinikki.event;

public class DiaryEditNotify {
    private DiaryEditListener listener;

    public void informToActivity(){
        listener.diaryWasEdited();
    }

    public void setListener(DiaryEditListener listener){
        this.listener = listener;
    }
}
