/*
 * Connection guide step four: hands its picture and text resources to GuidePageFragment.
 */
package guide;

import com.bellarex.droidjoy_demo.R;

/**
 * Connection guide, step 4.
 */
public class GuideStepFour extends GuidePageFragment {

    public GuideStepFour() {
        super(R.drawable.guide_connection_4, R.string.guide_connection_4);
    }
}
