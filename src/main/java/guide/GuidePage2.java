/*
 * Second page of the customize guide: passes its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Customize guide, page 2.
 */
public class GuidePage2 extends GuidePageFragment {

    public GuidePage2() {
        super(R.drawable.guide_customize_2, R.string.guide_customize_2);
    }
}
