package com.bellarex.droidjoy_demo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bellarex.droidjoy_demo.model.ServerModel;

/**
 * Server list of the single_text_list_item rows: each row shows the server's name and address.
 */
class ServerNameAdapter extends ArrayAdapter<ServerModel> {

    ServerNameAdapter(Context context) {
        super(context, R.layout.single_text_list_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        ServerModel server = getItem(position);
        row.setText(server.getServerName() + "\n" + server.getServerAddress());
        return row;
    }
}
