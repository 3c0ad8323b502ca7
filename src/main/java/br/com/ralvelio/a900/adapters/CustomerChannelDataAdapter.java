/*
 * Adapts a list of customer channel records to a list view, showing each channel's name in a row
 * built by MenuBcAdapter.buildRow.
 */
package br.com.ralvelio.a900.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import br.com.ralvelio.a900.vo.response.CustomerChannelResponseData;

import java.util.List;

/**
 * Lists the customer's digital account channels by name, one row per channel.
 */
public class CustomerChannelDataAdapter extends BaseAdapter {

    private final Context context;
    private final int layout;
    private final List<CustomerChannelResponseData> channels;

    public CustomerChannelDataAdapter(Context context, int layout, List<CustomerChannelResponseData> channels) {
        this.context = context;
        this.layout = layout;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return channels == null ? 0 : channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are the channel ids taken from the records, not the row positions.
        return channels.get(position).getChannelId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row inflation, view reuse and text placement are shared with MenuBcAdapter.
        return MenuBcAdapter.buildRow(context, layout, convertView, parent, channels.get(position).getChannelName());
    }
}
