/*
 * Installation guide page one: supplies its picture and text resources to the shared
 * GuidePageFragment layout.
 */
package installationguide;

import com.bellarex.droidjoy_demo.R;

import guide.GuidePageFragment;

/**
 * Installation guide, page 1.
 */
public class InstallationPageOneFragment extends GuidePageFragment {

    public InstallationPageOneFragment() {
        super(R.drawable.guide_install_1, R.string.guide_install_1);
    }
}
