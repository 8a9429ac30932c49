/*
 * Introduction guide page three: supplies its picture and text resources to the shared
 * GuidePageFragment layout.
 */
package introductionguide;

import com.bellarex.droidjoy_demo.R;

import guide.GuidePageFragment;

/**
 * Introduction guide, page 3.
 */
public class IntroductionPageThreeFragment extends GuidePageFragment {

    public IntroductionPageThreeFragment() {
        super(R.drawable.guide_intro_3, R.string.guide_intro_3);
    }
}
