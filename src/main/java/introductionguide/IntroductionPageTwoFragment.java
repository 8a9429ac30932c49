/*
 * Introduction guide page two: supplies its picture and text resources to the shared
 * GuidePageFragment layout.
 */
package introductionguide;

import com.bellarex.droidjoy_demo.R;

import guide.GuidePageFragment;

/**
 * Introduction guide, page 2.
 */
public class IntroductionPageTwoFragment extends GuidePageFragment {

    public IntroductionPageTwoFragment() {
        super(R.drawable.guide_intro_2, R.string.guide_intro_2);
    }
}
