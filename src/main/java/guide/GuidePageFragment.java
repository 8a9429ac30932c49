/*
 * Shows one guide page. Each subclass fixes an image and a text resource in its constructor, and
 * onCreateView inflates the shared guide_page layout and fills its image and text views with them.
 */
package guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bellarex.droidjoy_demo.R;

/**
 * One page of a guide: the guide_page layout showing the picture and text the page class names.
 */
public abstract class GuidePageFragment extends Fragment {

    private final int imageId;
    private final int textId;

    protected GuidePageFragment(int imageId, int textId) {
        this.imageId = imageId;
        this.textId = textId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.guide_page, container, false);
        ((ImageView) view.findViewById(R.id.guidePageImage)).setImageResource(imageId);
        ((TextView) view.findViewById(R.id.guidePageText)).setText(textId);
        return view;
    }
}
