/*
 * Stand-in for Google Mobile Ads' banner AdView. It shows a plain grey placeholder with the word
 * "Ad" at the banner size instead of fetching an ad. The XML attributes ads:adSize and
 * ads:adUnitId are read by name (declared in res/values/attrs_ads.xml).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private AdSize adSize;
    private String adUnitId;
    private boolean loaded;

    public AdView(Context context) {
        super(context);
        init();
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            adUnitId = attrs.getAttributeValue(RES_AUTO, "adUnitId");
            if (attrs.getAttributeValue(RES_AUTO, "adSize") != null) {
                adSize = AdSize.BANNER;
            }
        }
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Shows the placeholder; an AdView without a size or unit id stays empty, as the library's does. */
    public void loadAd(AdRequest adRequest) {
        loaded = adSize != null && adUnitId != null;
        setText(loaded ? "Ad" : "");
        requestLayout();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        loaded = false;
        setText("");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!loaded) {
            setMeasuredDimension(0, 0);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (adSize.width * density), widthMeasureSpec),
                resolveSize((int) (adSize.height * density), heightMeasureSpec));
    }
}
