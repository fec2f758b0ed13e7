/*
 * Binds a list of string maps to key-list rows, each showing which file a key belongs to and when
 * it was obtained. The parent SimpleAdapter receives the FILENAME and DATE mapping, but getView
 * here binds the text itself so it can put a label before each value.
 */
package de.ixlano.dataspace.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import de.ixlano.dataspace.R;

import java.util.List;
import java.util.Map;

public class KeysViewAdapter extends SimpleAdapter {

    /**
     * Map keys each row's data must use; they are also passed to the parent as its from-columns.
     */
    public static final String FILENAME = "FILENAME";
    public static final String DATE = "DATE";

    private Context context;
    private List<Map<String, String>> results;

    public KeysViewAdapter(Context context,
                           List<Map<String, String>> queryResults) {
        super(context, queryResults, R.layout.keys_content_view_item,
                new String[]{FILENAME, DATE}, new int[]{
                R.id.keys_content_view_item_filename,
                R.id.keys_content_view_item_date});
        this.context = context;
        this.results = queryResults;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; otherwise inflates the item layout with no
        // parent.
        View view = convertView;
        if (view == null) {
            LayoutInflater li = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = li.inflate(R.layout.keys_content_view_item, null);
        }
        // A null map leaves the row as it was inflated or recycled. A missing key yields null from
        // the map, which string concatenation renders as "null" after the label.
        Map<String, String> data = results.get(position);
        if (data != null) {
            TextView filename = (TextView) view
                    .findViewById(R.id.keys_content_view_item_filename);
            TextView date = (TextView) view
                    .findViewById(R.id.keys_content_view_item_date);
            if (filename != null) {
                filename.setText("Key for file: " + data.get(FILENAME));
            }
            if (date != null) {
                date.setText("Date obtained: " + data.get(DATE));
            }
        }
        return view;
    }
}
