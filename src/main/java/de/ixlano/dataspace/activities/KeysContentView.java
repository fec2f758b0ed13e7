/*
 * A list of 100 placeholder rows in which tapping a row toggles that row's image. init must be
 * called after inflation to find the list view and attach the adapter; the other IChildContent
 * callbacks do nothing.
 */
package de.ixlano.dataspace.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeysContentView extends LinearLayout implements IChildContent {

    private ListView listView;

    public KeysContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeysContentView(Context context) {
        super(context);
    }

    public void init(Context context) {

        Util.logD(KeysContentView.class, "init()");
        listView = (ListView) this.findViewById(R.id.keys_list_view);
        // array to set data
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        // Rows 0 to 99 each use their index as both file name and date, e.g. row 5 has "5" under
        // both keys.
        for (Integer i = 0; i < 100; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put(KeysViewAdapter.FILENAME, i.toString());
            map.put(KeysViewAdapter.DATE, i.toString());
            items.add(map);
        }
        KeysViewAdapter keysViewAdapter = new KeysViewAdapter(context, items);
        // add items to view
        listView.setAdapter(keysViewAdapter);

        // Switches between VISIBLE and INVISIBLE, so the image keeps its space in the row when
        // hidden; the state is held on the row view, not in the item data.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int pos, long index) {
                ImageView imageView = (ImageView) v.findViewById(R.id.keys_content_view_item_image);
                if (imageView.getVisibility() == View.VISIBLE) {
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public void languageChanged() {
        // nothing

    }

    @Override
    public void onOfflineMode() {
        // nothing
    }

    @Override
    public void refreshContent() {
        // nothing
    }

    @Override
    public void reload() {

    }

}
