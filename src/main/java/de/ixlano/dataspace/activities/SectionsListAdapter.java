/*
 * Merges several child adapters into one list, with a header row before each child's items. Every
 * position lookup walks the sections in insertion order, subtracting each section's size (its item
 * count plus one for the header) until the position falls inside one. Headers are rendered by a
 * separate ArrayAdapter whose indices follow that same order. Header rows report view type 0 and
 * are disabled.
 */
package de.ixlano.dataspace.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import de.ixlano.dataspace.util.SectionHeader;
import de.ixlano.dataspace.util.Util;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionsListAdapter extends BaseAdapter {
    protected static final int TYPE_SECTION_HEADER = 0;

    protected final ArrayAdapter<SectionHeader> headers;

    /**
     * LinkedHashMap keeps sections in the order they were added. This keeps getView's running
     * section number aligned with the header indices in headers.
     */
    protected final Map<SectionHeader, Adapter> sections =
            new LinkedHashMap<SectionHeader, Adapter>();

    public SectionsListAdapter(Context context, int headerResId) {
        headers = new ArrayAdapter<SectionHeader>(context, headerResId);
        headers.setNotifyOnChange(true);
    }

    /**
     * Each header receives the header count at the moment it is added, which is its own index: the
     * first section gets 0, the second 1.
     */
    public void addSection(String section, Adapter adapter) {
        SectionHeader sectionHeader = new SectionHeader(section, headers.getCount());

        headers.add(sectionHeader);
        sections.put(sectionHeader, adapter);
    }

    /**
     * Example with section A of 2 items and B of 3: position 0 is header A, and 1 and 2 are A's
     * items 0 and 1. Position 3 is header B, and 4 to 6 are B's items 0 to 2. Position 7 or more
     * falls through and returns null.
     */
    @Override
    public Object getItem(int position) {
        for (SectionHeader section : this.sections.keySet()) {
            Adapter adapter = this.sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return section;
            if (position < size)
                return adapter.getItem(position - 1);

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        Util.logI(this, "--------  sections count " + total);
        return total;
    }

    /**
     * One type for all headers plus every type each child reports, so child types never collide
     * with the header type.
     */
    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Child view types are offset past the header type and past the types of earlier sections.
        // With two single-type sections, A's items report 1 and B's items report 2. Past the end
        // the method returns -1.
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = this.sections.get(section);
            int size = adapter.getCount() + 1;
            if (position == 0)
                return TYPE_SECTION_HEADER;
            if (position < size)
                return type + adapter.getItemViewType(position - 1);
            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Header rows are the only disabled rows, which is why areAllItemsEnabled returns false.
     */
    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Counts the sections already walked, so the header view comes from headers at the
        // matching index.
        int sectionnum = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = this.sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0)
                return headers.getView(sectionnum, convertView, parent);
            if (position < size)
                return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

}
