// Stands in for the ads library's banner view: an empty view that can stand in a layout.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No network: the banner stays empty.
    public void loadAd(AdRequest request) {
    }
}
