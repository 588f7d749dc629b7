/*
 * Lists AppInfo items as rows with icon, label and check box, and narrows them by a text filter.
 * allItems keeps the full list and shownItems the rows on screen; both start as the same list, and
 * each filter pass swaps in a new shownItems while allItems stays as it is. Taps flip the
 * selection flag on the AppInfo objects themselves, which both lists share, so a selection made in
 * a filtered view is still set when the filter is cleared.
 */
package de.beltano.circlelauncher.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a picker: icon, label and check of each AppInfo. A tap on a row toggles the item's
 * selection. The filter keeps the items whose label contains the text, ignoring case.
 */
public class CircleLauncherAppSelectionListAdapter extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;
    private final int layout;
    private final ArrayList<AppInfo> allItems;
    /**
     * Replaced, never edited, by publishResults; getCount, getItem and getView index into it, so
     * positions always refer to the filtered rows.
     */
    private ArrayList<AppInfo> shownItems;
    private Filter filter;

    public CircleLauncherAppSelectionListAdapter(Context context, int layout, ArrayList<AppInfo> items) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.allItems = items;
        this.shownItems = items;
    }

    @Override
    public int getCount() {
        return shownItems.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return shownItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's place in the current filtered list, so the same item can get another
        // id after filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        final AppInfo appInfo = getItem(position);
        final CheckBox check = (CheckBox) view.findViewById(R.id.check);
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(appInfo.getAppIcon());
        ((TextView) view.findViewById(R.id.label)).setText(appInfo.getAppLabel());
        // A recycled row still shows the check of its previous item, so the check is set from the
        // model on every bind.
        check.setChecked(appInfo.isSelectedApp());
        // The listener is replaced on each bind, so a recycled row toggles the item it shows now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appInfo.setSelectedApp(!appInfo.isSelectedApp());
                check.setChecked(appInfo.isSelectedApp());
            }
        });
        return view;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Runs on a worker thread; it only reads allItems and builds a new list.
                    ArrayList<AppInfo> result = new ArrayList<AppInfo>();
                    // A null constraint becomes the empty string, which every label contains, so
                    // clearing the text brings all items back; "ma" keeps both "Maps" and "Gmail".
                    String text = constraint == null ? "" : constraint.toString().toLowerCase();
                    for (AppInfo appInfo : allItems) {
                        if (appInfo.getAppLabel().toLowerCase().contains(text)) {
                            result.add(appInfo);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = result;
                    results.count = result.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread; the new list takes effect here and
                    // notifyDataSetChanged redraws the rows.
                    shownItems = (ArrayList<AppInfo>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
