/*
 * Connection guide step six: hands its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Connection guide, step 6.
 */
public class GuideStepSix extends GuidePageFragment {

    public GuideStepSix() {
        super(R.drawable.guide_connection_6, R.string.guide_connection_6);
    }
}
