/*
 * Fifth page of the customize guide: passes its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Customize guide, page 5.
 */
public class GuidePage5 extends GuidePageFragment {

    public GuidePage5() {
        super(R.drawable.guide_customize_5, R.string.guide_customize_5);
    }
}
