/*
 * Connection guide step seven: hands its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Connection guide, step 7.
 */
public class GuideStepSeven extends GuidePageFragment {

    public GuideStepSeven() {
        super(R.drawable.guide_connection_7, R.string.guide_connection_7);
    }
}
