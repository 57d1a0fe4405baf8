/*
 * Maps a label array to a matching string array for list or spinner rows, with getValue giving the
 * string behind a position. The layout, and the id of the text view inside it, are fixed at
 * construction and used for every row. The short constructor picks the platform spinner layouts
 * and then swaps in the drop-down layout, while the long one uses the same layout for both.
 */
package net.cybelia.star.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Adapter over two parallel arrays: labels shown in the rows and the string values behind them.
 * Rows use the platform spinner layouts unless a row layout and its text view id are given.
 */
public class StringArrayAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] mOptions;
    private String[] mValues;
    private int mLayoutResId;
    private int mDropDownLayoutResId;
    private int mTextViewResId;

    public StringArrayAdapter(Context context, String[] options, String[] values) {
        // Delegation first sets the drop-down layout to simple_spinner_item. The next line
        // overwrites it, so this order matters.
        this(context, options, values, android.R.layout.simple_spinner_item, android.R.id.text1);
        mDropDownLayoutResId = android.R.layout.simple_spinner_dropdown_item;
    }

    public StringArrayAdapter(Context context, String[] options, String[] values, int layoutResId,
            int textViewResId) {
        mInflater = LayoutInflater.from(context);
        mOptions = options;
        mValues = values;
        mLayoutResId = layoutResId;
        mDropDownLayoutResId = layoutResId;
        mTextViewResId = textViewResId;
    }

    @Override
    public int getCount() {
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
     * @return the value behind the row, null when there is none
     */
    public String getValue(int position) {
        // Unlike getItem, this method checks bounds: a null array, a negative position or a
        // position past mValues (such as 5 with three values) gives null.
        return mValues != null && position >= 0 && position < mValues.length ? mValues[position] : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, mLayoutResId);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, mDropDownLayoutResId);
    }

    private View createView(int position, View convertView, ViewGroup parent, int layoutResId) {
        // A recycled view keeps its old layout, so mTextViewResId must exist in both the row
        // layout and the drop-down layout.
        View view = convertView != null ? convertView : mInflater.inflate(layoutResId, parent, false);
        TextView text = (TextView) view.findViewById(mTextViewResId);
        text.setText(getItem(position));
        return view;
    }
}
