/*
 * Seventh page of the customize guide: passes its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Customize guide, page 7.
 */
public class GuidePage7 extends GuidePageFragment {

    public GuidePage7() {
        super(R.drawable.guide_customize_7, R.string.guide_customize_7);
    }
}
