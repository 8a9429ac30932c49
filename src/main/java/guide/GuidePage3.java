/*
 * Third page of the customize guide: passes its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Customize guide, page 3.
 */
public class GuidePage3 extends GuidePageFragment {

    public GuidePage3() {
        super(R.drawable.guide_customize_3, R.string.guide_customize_3);
    }
}
