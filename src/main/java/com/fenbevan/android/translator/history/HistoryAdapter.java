/*
 * Adapts a HistoryManager's entries to list rows, either all of them or only those whose indexes
 * appear in an optional index list. Every row position goes through getRealPosition to become the
 * manager's index, and getItem, getItemId, getView and HistoryListView's click handler all depend
 * on this. Each row's remove button carries that manager index as its tag. Clicking it deletes the
 * entry from the manager, drops any index list so every entry shows again, and refreshes the view.
 */
package com.fenbevan.android.translator.history;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.List;

class HistoryAdapter extends ArrayAdapter<String> implements View.OnClickListener {

    private Context _context;
    private HistoryManager _historyManager;

    private List<Integer> _indexList;

    HistoryAdapter(Context appContext,
                   HistoryManager historyManager,
                   List<Integer> indexList) {
        // The array only sizes the base ArrayAdapter; its elements are null, because getCount,
        // getItem and getView read from the manager instead.
        super(appContext, R.layout.history,
                (indexList == null) ? new String[historyManager.getSize()] : new String[indexList.size()]);

        _context = appContext;
        _indexList = indexList;
        _historyManager = historyManager;
    }

    @Override
    public int getCount() {
        return (_indexList != null) ? _indexList.size() : _historyManager.getSize();
    }

    @Override
    public String getItem(int position) {

        int idx = getRealPosition(position);
        return _historyManager.getEntry(idx).TranslatedText;
    }

    @Override
    public long getItemId(int position) {
        return getRealPosition(position);
    }

    int getRealPosition(int position) {
        // An empty index list is treated like no list, so positions map one to one. For example,
        // with the list [4, 9], position 1 maps to manager index 9.
        return (_indexList != null && _indexList.size() > 0) ? _indexList.get(position) : position;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup viewGroup) {

        View view = convertView;

        if (view == null) {
            LayoutInflater inflater =
                    (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.item_row, null, false);
        }

        // From here on, position is the manager index, so the entry shown and the button's tag
        // refer to the same history item.
        position = getRealPosition(position);
        Entry entry = _historyManager.getEntry(position);

        if (Utilities.debug) Utilities.log("#### HistoryAdapter: getView: position = " + position + ", entry = " + entry);
        TextView tvTextToTranslate = (TextView) view.findViewById(R.id.From_Text);
        tvTextToTranslate.setTextColor(Color.BLACK);
        tvTextToTranslate.setText(entry.getFromText());

        TextView tvTranslated = (TextView) view.findViewById(R.id.To_Text);
        tvTranslated.setText(entry.TranslatedText);
        tvTranslated.setTextColor(Color.BLACK);

        Button btnRemove = (Button) view.findViewById(R.id.btnRemove);
        // Keeping the button unfocusable lets the row itself stay clickable, so the ListView's
        // item click listener still fires.
        btnRemove.setFocusableInTouchMode(false);
        btnRemove.setFocusable(false);
        btnRemove.setOnClickListener(this);
        btnRemove.setTag(position); // This is actual history index

        return view;
    }

    @Override
    public void onClick(View view) {
        int position = (int) view.getTag();

        _historyManager.remove(position);

        if (_indexList != null) {
            // After a removal the adapter shows every entry again, even if a filter was active.
            _indexList = null;
        }

        notifyDataSetChanged();
    }

}
