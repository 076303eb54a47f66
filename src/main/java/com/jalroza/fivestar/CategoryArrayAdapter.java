/*
 * Shows a list of Category objects as rows in an AdapterView and fills each row's categoryName
 * text with the category's name. Count and item lookups read the list given to the constructor,
 * which is also passed to ArrayAdapter, so both see the same entries.
 */
package com.jalroza.fivestar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalroza.sstt.R;

import java.util.List;

public class CategoryArrayAdapter extends ArrayAdapter {
    private Context context;
    private List<Category> items;
    private int layoutRes;

    public CategoryArrayAdapter(Context context, int resource, List objects) {
        super(context, resource, objects);
        this.context = context;
        layoutRes = resource;
        items = objects;
    }
    public Category getCategory(int position) {
        return items.get(position);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return getCategory(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled row is reused as it is; only a fresh row is inflated, and with no parent, so
        // the layout params of the row's root are not applied against the list.
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(layoutRes, null);
        }
        TextView catNameView = (TextView) v.findViewById(R.id.categoryName);
        catNameView.setText(items.get(position).name);
        return v;
    }
}
