/*
 * Installation guide page four: supplies its picture and text resources to the shared
 * GuidePageFragment layout.
 */
package installationguide;

import com.bellarex.droidjoy_demo.R;

import guide.GuidePageFragment;

/**
 * Installation guide, page 4.
 */
public class InstallationPageFourFragment extends GuidePageFragment {

    public InstallationPageFourFragment() {
        super(R.drawable.guide_install_4, R.string.guide_install_4);
    }
}
