/*
 * Installation guide page three: supplies its picture and text resources to the shared
 * GuidePageFragment layout.
 */
package installationguide;

import com.bellarex.droidjoy_demo.R;

import guide.GuidePageFragment;

/**
 * Installation guide, page 3.
 */
public class InstallationPageThreeFragment extends GuidePageFragment {

    public InstallationPageThreeFragment() {
        super(R.drawable.guide_install_3, R.string.guide_install_3);
    }
}
