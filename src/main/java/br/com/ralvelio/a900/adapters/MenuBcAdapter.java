/*
 * Adapts a list of strings to a list view, one row per string, and supplies the row builder that
 * CustomerChannelDataAdapter also uses. Each row is inflated from the given layout, or recycled
 * when the list view hands one back. Its text goes on the first TextView found in it.
 */
package br.com.ralvelio.a900.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the options of a pinpad menu (e.g. the applications of a multi-application card), one row per option.
 */
public class MenuBcAdapter extends BaseAdapter {

    private final Context context;
    private final int layout;
    private final List<String> options;

    public MenuBcAdapter(Context context, int layout, List<String> options) {
        this.context = context;
        this.layout = layout;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, since plain strings carry no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return buildRow(context, layout, convertView, parent, options.get(position));
    }

    /**
     * Inflates (or reuses) a row and shows the text on its first {@link TextView}.
     */
    static View buildRow(Context context, int layout, View convertView, ViewGroup parent, String text) {
        // A recycled row is reused as it is and only its text is replaced, which holds only while
        // every row comes from the same layout.
        final View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
        final TextView textView = findTextView(row);
        if (textView != null) {
            textView.setText(text);
        }
        return row;
    }

    private static TextView findTextView(View view) {
        // Searches depth-first in child order, and subclasses such as Button count as TextViews.
        // Returns null when the row has no TextView, in which case buildRow leaves the row
        // untouched.
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final TextView textView = findTextView(((ViewGroup) view).getChildAt(i));
                if (textView != null) {
                    return textView;
                }
            }
        }
        return null;
    }
}
