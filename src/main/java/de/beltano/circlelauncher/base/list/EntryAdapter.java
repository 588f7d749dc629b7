/*
 * Turns a list of Item rows into three kinds of row views: SectionItem headers, InfoItem texts and
 * EntryItem entries with an optional icon and check box. The view type number lets the list
 * recycle each row only into a row of the same kind.
 */
package de.beltano.circlelauncher.base.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import de.beltano.circlelauncher.base.R;

import java.util.ArrayList;

/**
 * Draws the rows of a menu list: headers, info texts and entries. Only entries can be tapped.
 */
public class EntryAdapter extends ArrayAdapter<Item> {

    private final LayoutInflater inflater;

    public EntryAdapter(Context context, ArrayList<Item> items) {
        // The layout id is 0 because getView inflates its own layout for each row kind.
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Item item = getItem(position);
        // 0 for entries, 1 for headers, 2 for any other row; each number stays below
        // getViewTypeCount, and the list only hands back a convertView of the same number, which
        // is what lets getView reuse it with these casts.
        return item instanceof EntryItem ? 0 : item.isSection() ? 1 : 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Makes the list ask isEnabled for each row.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position) instanceof EntryItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item = getItem(position);
        if (item instanceof SectionItem) {
            TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.list_item_section, parent, false));
            view.setText(((SectionItem) item).title);
            return view;
        }
        if (item instanceof InfoItem) {
            TextView view = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.list_item_info, parent, false));
            view.setText(((InfoItem) item).text);
            return view;
        }
        EntryItem entry = (EntryItem) item;
        View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_entry, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageDrawable(entry.icon);
        // A null icon is hidden as GONE, so it takes no space and the label starts at the left.
        icon.setVisibility(entry.icon != null ? View.VISIBLE : View.GONE);
        ((TextView) view.findViewById(R.id.label)).setText(entry.title);
        ((TextView) view.findViewById(R.id.extra)).setText(entry.extra);
        CheckBox check = (CheckBox) view.findViewById(R.id.check);
        check.setVisibility(entry.type == 3 ? View.VISIBLE : View.GONE);
        // The check is set even when hidden, so a recycled entry row never carries an old state.
        check.setChecked(entry.checked);
        return view;
    }
}
