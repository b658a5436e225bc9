// Stand-in for the ad network's banner view: the ad SDK is not rebuilt here. loadAd() asks no
// network; it shows a plain grey banner of the size's height.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AdView extends View {

    private final AdSize size;

    /**
     * placementId is ignored here; the real view uses it to request ads.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.size = size;
    }

    public void loadAd() {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size.height,
                getResources().getDisplayMetrics());
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        setBackgroundColor(Color.LTGRAY);
    }
}
