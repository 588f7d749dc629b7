package de.beltano.circlelauncher.base.dslv;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import de.beltano.circlelauncher.base.R;
import de.beltano.circlelauncher.base.SortItemDetail;

import java.util.ArrayList;

/**
 * A list of SortItemDetail rows (icon and label) that the user reorders by drag and drop. The
 * public fields set up the drag controller and must be set before the fragment is shown.
 */
public class DSLVFragment extends ListFragment {

    /** DragSortController.CLICK_REMOVE or FLING_REMOVE */
    public int removeMode = DragSortController.FLING_REMOVE;
    public boolean removeEnabled = false;
    /** DragSortController.ON_DOWN, ON_DRAG or ON_LONG_PRESS */
    public int dragStartMode = DragSortController.ON_DOWN;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;

    private Context context;
    private ArrayAdapter<SortItemDetail> adapter;

    public static DSLVFragment newInstance() {
        return new DSLVFragment();
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Sets the rows in the order they are shown; needs the context set first.
     */
    public void setList(ArrayList<SortItemDetail> list) {
        adapter = new ArrayAdapter<SortItemDetail>(context, R.layout.sort_list_item, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setCompoundDrawables(getItem(position).getItemIcon(), null, null, null);
                return view;
            }
        };
    }

    public ArrayAdapter<SortItemDetail> getAdapter() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keeps the rows, which only the creating activity can hand in, across recreation
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DragSortListView listView = (DragSortListView) inflater.inflate(R.layout.dslv_listview, container, false);
        DragSortController controller = new DragSortController(listView, R.id.label, dragStartMode, removeMode);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(dragEnabled);
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                SortItemDetail item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
            }
        });
        return listView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A retained fragment's new list already got the adapter back from the list fragment.
        if (getListAdapter() == null) {
            setListAdapter(adapter);
        }
    }
}
