/*
 * Ninth page of the customize guide: passes its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Customize guide, page 9.
 */
public class GuidePage9 extends GuidePageFragment {

    public GuidePage9() {
        super(R.drawable.guide_customize_9, R.string.guide_customize_9);
    }
}
