/*
 * Introduction guide page one: supplies its picture and text resources to the shared
 * GuidePageFragment layout.
 */
package introductionguide;

import com.bellarex.droidjoy_demo.R;

import guide.GuidePageFragment;

/**
 * Introduction guide, page 1.
 */
public class IntroductionPageOneFragment extends GuidePageFragment {

    public IntroductionPageOneFragment() {
        super(R.drawable.guide_intro_1, R.string.guide_intro_1);
    }
}
