/*
 * Adapters for the sectioned user list. `UsersListAdapter` keeps the section behaviour of
 * `SectionsListAdapter` unchanged, and `UserListContentAdapter` renders the rows of one section
 * from `User` objects. Rows without a salutation show only a first name, while other rows show
 * name, email and expiry. The arrow and the enabled state are given only to rows whose `User`
 * reports `isUser`.
 */
package de.ixlano.dataspace.activities;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.List;

public class UsersListAdapter extends SectionsListAdapter {

    LayoutInflater mInflater;


    public UsersListAdapter(Context context, int layoutResourceId) {
        super(context, layoutResourceId);
        mInflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }


    public static class UserListContentAdapter extends ArrayAdapter<User> {
        LayoutInflater mInflater;
        TextView txtvName;
        TextView txtvEmail;
        TextView txtvExpirationDate;
        LinearLayout layArrow;

        int resource;

        String mExpirationDate;
        String mNoExpirationDate;

        public UserListContentAdapter(Context context, int resourceSec, int resourceItem, List<User> objects) {
            // `resourceSec` goes to `ArrayAdapter` and is also kept as the row layout that
            // `getView` inflates. The two expiry labels are read once here, so binding rows needs
            // no database access.
            super(context, resourceSec, resourceItem, objects);

            resource = resourceSec;

            mInflater = LayoutInflater.from(context);

            DatabaseHelper.openDatabase();
            mExpirationDate = DatabaseHelper.getText("createlink_expirationdate");
            mNoExpirationDate = DatabaseHelper.getText("users_noexpirationdate");
            DatabaseHelper.closeDb();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses a recycled row when one is given. The view fields are reassigned on every
            // call, so they only point at the row bound most recently.
            if (convertView == null) {
                view = mInflater.inflate(resource, parent, false);

            } else {
                view = convertView;
            }
            txtvName = (TextView) view.findViewById(R.id.userlist_textview_name);
            txtvEmail = (TextView) view.findViewById(R.id.userlist_textview_email);
            txtvExpirationDate = (TextView) view.findViewById(R.id.userlist_textview_expdate);
            layArrow = (LinearLayout) view.findViewById(R.id.linearLayout_arrow);

            User item = getItem(position);

            // An empty salutation marks a row without person details: only `getFirstname` is
            // shown, and email and expiry are hidden. Visibilities are set in both branches
            // because a recycled row may carry the other state.
            if (TextUtils.isEmpty(item.getSalutation())) {
                txtvName.setText(item.getFirstname());
                txtvExpirationDate.setVisibility(View.GONE);
                txtvEmail.setVisibility(View.GONE);
            } else {
                txtvName.setText(item.getUserInfo());
                txtvEmail.setText(item.getUsername());
                txtvEmail.setVisibility(View.VISIBLE);
                txtvExpirationDate.setVisibility(View.VISIBLE);
                txtvExpirationDate.setText(item.getExpirationString(mExpirationDate, mNoExpirationDate));
            }

            // The arrow is visible only on user rows; `INVISIBLE` still keeps its space in the
            // layout.
            if (item.isUser()) {
                layArrow.setVisibility(View.VISIBLE);
            } else {
                layArrow.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows whose item is not a user report disabled, so they cannot be selected or
            // clicked.
            User item = getItem(position);
            if (!item.isUser()) {
                return false;
            }
            return true;
        }
    }

}
