/*
 * Connection guide step five: hands its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Connection guide, step 5.
 */
public class GuideStepFive extends GuidePageFragment {

    public GuideStepFive() {
        super(R.drawable.guide_connection_5, R.string.guide_connection_5);
    }
}
