/*
 * Installation guide page five: supplies its picture and text resources to the shared
 * GuidePageFragment layout.
 */
package installationguide;

import com.bellarex.droidjoy_demo.R;

import guide.GuidePageFragment;

/**
 * Installation guide, page 5.
 */
public class InstallationPageFiveFragment extends GuidePageFragment {

    public InstallationPageFiveFragment() {
        super(R.drawable.guide_install_5, R.string.guide_install_5);
    }
}
