/*
 * Installation guide page six: supplies its picture and text resources to the shared
 * GuidePageFragment layout.
 */
package installationguide;

import com.bellarex.droidjoy_demo.R;

import guide.GuidePageFragment;

/**
 * Installation guide, page 6.
 */
public class InstallationPageSixFragment extends GuidePageFragment {

    public InstallationPageSixFragment() {
        super(R.drawable.guide_install_6, R.string.guide_install_6);
    }
}
