/*
 * Connection guide step three: hands its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Connection guide, step 3.
 */
public class GuideStepThree extends GuidePageFragment {

    public GuideStepThree() {
        super(R.drawable.guide_connection_3, R.string.guide_connection_3);
    }
}
