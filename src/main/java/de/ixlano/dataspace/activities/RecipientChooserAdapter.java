/*
 * Shows users as checkable rows and keeps each row's selection in its backing map, so the caller
 * reads the choices back through getData. Each row map holds a User under USER and a Boolean under
 * IS_SELECTED. Tapping the checkbox or anywhere on the row flips that Boolean in the map and calls
 * notifyDataSetChanged. That rebinds the visible rows, so each checkbox shows the stored value.
 */
package de.ixlano.dataspace.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.List;
import java.util.Map;

public class RecipientChooserAdapter extends BaseAdapter {
    public static final String USER = "USER";
    public static final String IS_SELECTED = "IS_SELECTED";

    private Context context;
    private List<Map<String, Object>> objects;
    private LayoutInflater inflater;

    public RecipientChooserAdapter(Context context,
                                   List<Map<String, Object>> objects) {
        this.context = context;
        this.objects = objects;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes whenever items before it are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null)
            view = inflater.inflate(R.layout.popup_recipient_chooser_item,
                    parent, false);

        // USER must hold a non-null User and IS_SELECTED a non-null Boolean. setChecked unboxes
        // the Boolean, so a null there throws NullPointerException.
        Map<String, ?> item = objects.get(position);
        User user = (User) item.get(USER);
        Boolean isSelected = (Boolean) item.get(IS_SELECTED);

        TextView rName = ((TextView) view.findViewById(R.id.recipient_name));
        rName.setText(user.getUsername());

        TextView rRowNumber = (TextView) view
                .findViewById(R.id.recipient_row_number);
        // Stores the row's current position as text in a hidden view. Both click handlers read it
        // back to find the map to toggle, so they follow whatever position the recycled row is
        // bound to now.
        rRowNumber.setText(String.valueOf(position));
        rRowNumber.setVisibility(View.GONE);

        CheckBox rCheckBox = ((CheckBox) view.findViewById(R.id.recipient_check));
        rCheckBox.setChecked(isSelected);
        rCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Climbs from the checkbox to its parent to find the hidden position view. The
                // checkbox must therefore sit directly inside the LinearLayout that also holds
                // recipient_row_number.
                TextView textView = (TextView) ((LinearLayout) v.getParent())
                        .findViewById(R.id.recipient_row_number);

                Map<String, Object> item = objects.get(Integer
                        .parseInt(textView.getText().toString()));
                item.put(IS_SELECTED, !(Boolean) (item.get(IS_SELECTED)));
                notifyDataSetChanged();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View row) {
                TextView textView = (TextView) row
                        .findViewById(R.id.recipient_row_number);

                Map<String, Object> item = objects.get(Integer
                        .parseInt(textView.getText().toString()));
                item.put(IS_SELECTED, !(Boolean) (item.get(IS_SELECTED)));
                notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Returns the adapter's own list, so the caller sees the toggled IS_SELECTED values.
     */
    public List<Map<String, Object>> getData() {
        return objects;
    }
}
