/*
 * Fourth page of the customize guide: passes its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Customize guide, page 4.
 */
public class GuidePage4 extends GuidePageFragment {

    public GuidePage4() {
        super(R.drawable.guide_customize_4, R.string.guide_customize_4);
    }
}
