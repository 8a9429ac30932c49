/*
 * Installation guide page two: supplies its picture and text resources to the shared
 * GuidePageFragment layout.
 */
package installationguide;

import com.bellarex.droidjoy_demo.R;

import guide.GuidePageFragment;

/**
 * Installation guide, page 2.
 */
public class InstallationPageTwoFragment extends GuidePageFragment {

    public InstallationPageTwoFragment() {
        super(R.drawable.guide_install_2, R.string.guide_install_2);
    }
}
