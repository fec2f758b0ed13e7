/*
 * Shows one user's rooms as sections: the section list itself belongs to SectionsListAdapter, and
 * each section's rows come from a UserDetailsListContentAdapter that holds that room's rights as
 * plain strings. Nothing in these rows reacts to taps.
 */
package de.ixlano.dataspace.activities;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Sectioned, read-only list of a user's rooms. Each section is headed by the room name and gets its
 * own UserDetailsListContentAdapter with the rights in that room.
 */
public class UsersDetailsListAdapter extends SectionsListAdapter {

    public UsersDetailsListAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
    }


    public static class UserDetailsListContentAdapter extends ArrayAdapter<String> {

        /**
         * One row per right. resourceSec is the row layout; with resourceItem 0 its root is the
         * TextView that shows the right.
         */
        public UserDetailsListContentAdapter(Context context, int resourceSec, int resourceItem, List<String> objects) {
            super(context, resourceSec, resourceItem, objects);
        }

        /**
         * Returning false for every position makes ListView treat each row as disabled, so it
         * delivers no item click for any of them.
         */
        @Override
        public boolean isEnabled(int position) {
            // The rights are only shown, never clicked.
            return false;
        }
    }

}
