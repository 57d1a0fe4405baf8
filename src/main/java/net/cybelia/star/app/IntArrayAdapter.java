/*
 * Adapts a label array and a matching int array for a Spinner. Rows show mOptions, and callers map
 * the selected position back to its number with getValue. The closed view and the drop-down rows
 * are filled by one helper, which differs only in the platform layout it inflates.
 */
package net.cybelia.star.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Spinner adapter over two parallel arrays: labels shown in the rows and the int values behind
 * them.
 */
public class IntArrayAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] mOptions;
    private int[] mValues;

    public IntArrayAdapter(Context context, String[] options, int[] values) {
        mInflater = LayoutInflater.from(context);
        mOptions = options;
        mValues = values;
    }

    @Override
    public int getCount() {
        // A null label array gives an empty list. getItem and getValue assume the position came
        // from this count.
        return mOptions != null ? mOptions.length : 0;
    }

    @Override
    public String getItem(int position) {
        return mOptions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @return the value behind the row
     */
    public int getValue(int position) {
        // mValues must be at least as long as mOptions, because the same position indexes both
        // arrays.
        return mValues[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent,
                android.R.layout.simple_spinner_dropdown_item);
    }

    private View createView(int position, View convertView, ViewGroup parent, int layoutResId) {
        // A recycled view is reused as is, so it must come from the same layout. Both platform
        // layouts hold a text view with the id android.R.id.text1.
        View view = convertView != null ? convertView : mInflater.inflate(layoutResId, parent, false);
        TextView text = (TextView) view.findViewById(android.R.id.text1);
        text.setText(getItem(position));
        return view;
    }
}
