/*
 * Eighth page of the customize guide: passes its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Customize guide, page 8.
 */
public class GuidePage8 extends GuidePageFragment {

    public GuidePage8() {
        super(R.drawable.guide_customize_8, R.string.guide_customize_8);
    }
}
