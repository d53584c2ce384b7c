// Stand-in for the Google Mobile Ads SDK: the ad service cannot be had here. The banner is a plain
// grey bar that shows the word "Ad" once an ad is loaded; no ad is fetched.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows at once; real loads are asynchronous.
     */
    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }
}
