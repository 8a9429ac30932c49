/*
 * Sixth page of the customize guide: passes its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Customize guide, page 6.
 */
public class GuidePage6 extends GuidePageFragment {

    public GuidePage6() {
        super(R.drawable.guide_customize_6, R.string.guide_customize_6);
    }
}
