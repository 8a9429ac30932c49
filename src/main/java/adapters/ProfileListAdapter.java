package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Profile names in a list, one TextView row each.
 */
public class ProfileListAdapter extends ArrayAdapter<String> {

    public ProfileListAdapter(Context context, int resource, List<String> names) {
        super(context, resource, names);
    }

    /** The name shown in the given row. */
    public String getItemName(int position) {
        return getItem(position);
    }
}
