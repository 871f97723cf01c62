// Stand-in for the Taku (AnyThink) ad SDK's banner view com.anythink.banner.api.ATBannerView, which is
// not served here. It shows no ads: it draws a solid placeholder strip with the word "AD" and the
// placement id once loadAd() is called.
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class ATBannerView extends TextView {

    private String placementId = "";

    public ATBannerView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId == null ? "" : placementId;
    }

    public void loadAd() {
        setText("AD " + placementId);
    }
}
