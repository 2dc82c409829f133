/*
 * Shows either the history or the favorites in a dialog with a search box. The public
 * historyOrFavorites field makes the choice and must be set before the view is created.
 * setupHistoryManager then picks the matching static HistoryManager, loads it first if it is
 * missing, and binds an unfiltered HistoryAdapter. Each change to the search text rebuilds the
 * filtered index list and swaps in a new adapter over it. Tapping a row looks up the real entry,
 * hands it to the translator fragment and closes the dialog.
 */
package com.fenbevan.android.translator.history;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.ArrayList;

public class HistoryListView extends DialogFragment {

    public static final String HistoryIndex = "historyIndex";
    public static final String HistoryOrFavorites = "historyOrFavorites";

    private ArrayList<Integer> filteredIndexes= new ArrayList<>();
    private EditText filterText = null;
    private ListView list = null;
    private HistoryAdapter adapter = null;
    private HistoryManager _historyManager = null;

    // 0 = history, anything else = favorites
    public int historyOrFavorites = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history, container, false);

        // Keeps the soft keyboard hidden when the dialog opens, even though the search box is
        // present.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        filterText = (EditText)view.findViewById(R.id.search_box);
        filterText.addTextChangedListener(filterTextWatcher);

        list = (ListView)view.findViewById(R.id.ListView01);
        list.setClickable(true);
        list.setTextFilterEnabled(true);
        list.setEmptyView(view.findViewById(R.id.emptyMessage));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // On selecting a listview entry
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long index) {

                // The position is relative to the current adapter, which may be filtered, so it
                // goes through getRealPosition to reach the manager's own index.
                Entry entry = _historyManager.getEntry(adapter.getRealPosition(position));

                PagerRootFragment.getTranslatorFragment().handleHistorySelection(entry);
                getDialog().dismiss();
            }
        });

        // This has to run after list is assigned, because setupHistoryManager calls
        // list.setAdapter.
        setupHistoryManager(historyOrFavorites);

        // add a cosmetic adjustment as hint string
        filterText.setHint(filterText.getHint() + ((historyOrFavorites == 0) ? " History" : " Favorites"));

        return view;
    }

        private void setupHistoryManager(int pHistoryOrFavorites) {
        historyOrFavorites = pHistoryOrFavorites;

        _historyManager = (historyOrFavorites == 0) ? HistoryManager.historyManager :
                HistoryManager.favoritesManager;

        // A null static manager has not been loaded yet. After the matching load call, the static
        // field is read again.
        if (_historyManager == null) {
            if (historyOrFavorites == 0) {
                HistoryManager.loadHistory();
            } else {
                HistoryManager.loadFavorites();
            }
            _historyManager = (historyOrFavorites == 0) ? HistoryManager.historyManager :
                    HistoryManager.favoritesManager;
        }

        // Get the list of entries
        adapter = new HistoryAdapter(GfContextManager.getAppContext(), _historyManager, null);
        list.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        filterText.removeTextChangedListener(filterTextWatcher);
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // The index list is rebuilt from scratch on every text change. An entry matches when
            // its source text or its non-empty translated text contains the typed text,
            // case-sensitively. For example, typing "at" keeps an entry "cat" but not "CAT", and
            // an empty search keeps every index.
            filteredIndexes.clear();
            for (int i = 0; i < _historyManager.getSize(); i++) {
                String translationText = _historyManager.getEntry(i).getFromText();
                if (translationText.contains(s)) {
                    addUnique(i);
                }
                String translatedText = _historyManager.getEntry(i).TranslatedText;
                // Entries with an empty translated text are matched on their source text only.
                if (!(Utilities.isEmpty(translatedText))) {
                    if (translatedText.contains(s)) {
                        addUnique(i);
                    }
                }
            }

            // A fresh adapter is built on each change. When nothing matches, getCount returns 0
            // and the list shows its empty-message view.
            adapter = new HistoryAdapter(GfContextManager.getActivity(), _historyManager, filteredIndexes);
            list.setAdapter(adapter);
        }

        // Stops an index from being added twice when both the source and the translated text
        // match.
        private void addUnique(int i) {
            if (!(filteredIndexes.contains(i))) {
                filteredIndexes.add(i);
            }
        }

    };
}
