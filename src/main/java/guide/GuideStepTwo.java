/*
 * Connection guide step two: hands its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Connection guide, step 2.
 */
public class GuideStepTwo extends GuidePageFragment {

    public GuideStepTwo() {
        super(R.drawable.guide_connection_2, R.string.guide_connection_2);
    }
}
