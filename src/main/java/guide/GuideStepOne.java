/*
 * Connection guide step one: hands its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Connection guide, step 1.
 */
public class GuideStepOne extends GuidePageFragment {

    public GuideStepOne() {
        super(R.drawable.guide_connection_1, R.string.guide_connection_1);
    }
}
