/*
 * Final introduction page, number four: supplies its picture and text resources to the shared
 * GuidePageFragment layout.
 */
package introductionguide;

import com.bellarex.droidjoy_demo.R;

import guide.GuidePageFragment;

/**
 * Introduction guide, last page (4).
 */
public class IntroductionLastPageFragment extends GuidePageFragment {

    public IntroductionLastPageFragment() {
        super(R.drawable.guide_intro_4, R.string.guide_intro_4);
    }
}
