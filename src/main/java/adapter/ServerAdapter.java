package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bellarex.droidjoy_demo.model.ServerModel;

import java.util.List;

/**
 * Servers in a list, one TextView row each showing the name over the address. The list is used
 * as it is, so adding and removing through the adapter changes it.
 */
public class ServerAdapter extends ArrayAdapter<ServerModel> {

    public ServerAdapter(Context context, int resource, List<ServerModel> servers) {
        super(context, resource, servers);
    }

    public int getServerCount() {
        return getCount();
    }

    public ServerModel getServer(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        ServerModel server = getItem(position);
        row.setText(server.getServerName() + "\n" + server.getServerAddress());
        return row;
    }
}
