/*
 * Passes the first customize-guide page's drawable and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Customize guide, page 1.
 */
public class GuidePage1 extends GuidePageFragment {

    public GuidePage1() {
        super(R.drawable.guide_customize_1, R.string.guide_customize_1);
    }
}
