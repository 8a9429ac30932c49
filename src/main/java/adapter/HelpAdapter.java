/*
 * Shows each HelpModel as a row inflated from item_help, with its image, heading and text. Row
 * taps go to an optional listener along with the model's activity class. The list is kept as
 * given, and getItemCount reads its size on each call.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bellarex.droidjoy_demo.R;
import com.bellarex.droidjoy_demo.model.HelpModel;

import java.util.List;

/**
 * Rows of the help list: icon, heading and text of each HelpModel; a tap hands the row's
 * activity class to the listener.
 */
public class HelpAdapter extends RecyclerView.Adapter<HelpAdapter.ViewHolder> {

    public interface OnItemClickListener {
        /**
         * position is the row's adapter position at the moment of the tap, and activityClass is
         * that row's model value.
         */
        void onItemClick(View view, int position, Class activityClass);
    }

    private final List<HelpModel> models;
    private OnItemClickListener onItemClickListener;

    public HelpAdapter(List<HelpModel> models) {
        this.models = models;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final HelpModel model = models.get(position);
        holder.image.setImageResource(model.getImageId());
        holder.heading.setText(model.getHelpHeading());
        holder.text.setText(model.getHelpText());
        // The listener is read when the tap happens, so one set after binding still receives taps;
        // while none is set, taps are ignored.
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                // The position is read at click time, while the model is the one captured when the
                // row was bound.
                onItemClickListener.onItemClick(view, holder.getAdapterPosition(), model.getActivityClass());
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    /**
     * Looks up the three views once per inflated row so that rebinding does not repeat
     * findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView heading;
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.helpImage);
            heading = itemView.findViewById(R.id.helpHeading);
            text = itemView.findViewById(R.id.helpText);
        }
    }
}
