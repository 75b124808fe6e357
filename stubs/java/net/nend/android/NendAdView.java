// Stand-in for the nend ad SDK's banner view, not the real SDK: no ad network is reachable here,
// so once a listener is set it reports on the main thread that no ad was received.
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class NendAdView extends View {

    public NendAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(final NendAdInformationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToReceiveAd(NendAdView.this);
            }
        });
    }
}
