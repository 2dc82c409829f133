/*
 * Runs the offline dictionary tab. The view is inflated once and reused. Each time the tab is
 * shown, onHiddenChanged installs the shipped dictionaries if the folder is empty, fills the
 * dictionary spinner from the folder's files and the side spinner from the selected file's name,
 * and counts the use. The search button reads the trimmed word, the chosen file and the chosen
 * side, and hands them to an IntentLauncher through its onClick. dictionaryFiles and the
 * dictionary spinner share their order, so a spinner position picks the file.
 */
package com.fenbevan.android.translator.offline;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.offline.util.IntentLauncher;
import com.fenbevan.android.translator.util.ToastManager;
import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.WordOfTheDay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The offline dictionary tab: the dictionaries in the app's dictionary folder (the one shipped in
 * assets is installed there on first use), a side and a search word.
 */
public class DictionaryManagerActivity extends Fragment {
    /**
     * The same folder name is used under getFilesDir and inside the assets.
     */
    static final String DICTIONARY_FOLDER = "dictionaries";

    private View dictionaryManagerView;
    private Spinner dictionarySpinner;
    private Spinner sideSpinner;
    /**
     * Its order matches the dictionary spinner's names, so a spinner position indexes it directly.
     * listDictionaries replaces it on every refresh.
     */
    private List<File> dictionaryFiles = new ArrayList<>();

    public DictionaryManagerActivity() {
        // Registers itself with PagerRootFragment at construction, before any view exists.
        PagerRootFragment.setDictionaryFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (dictionaryManagerView == null) {
            dictionaryManagerView = inflater.inflate(R.layout.dictionary_manager, container, false);
            dictionarySpinner = (Spinner) dictionaryManagerView.findViewById(R.id.dictionarySpinner);
            sideSpinner = (Spinner) dictionaryManagerView.findViewById(R.id.dictionarySideSpinner);
            dictionaryManagerView.findViewById(R.id.dictionarySearchButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search(v);
                }
            });
        }
        return dictionaryManagerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On first view creation the tab asks WordOfTheDay whether it should be showing. If so it
        // activates itself, and because getView is now set, onTabShown refreshes it through
        // onHiddenChanged.
        if (WordOfTheDay.shouldShow(PagerRootFragment.FRAGMENT_INDEX_DICTIONARY)) {
            MainActivity.showDictionary();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hide events are ignored, and so is any call before the view exists, when the spinners
        // are still null.
        if (dictionaryManagerView == null || hidden) {
            return;
        }
        listDictionaries();
        int count = TranslatorPreferences.getInt(Constants.DICTIONARY_USAGE_COUNT, 0) + 1;
        TranslatorPreferences.saveInt(Constants.DICTIONARY_USAGE_COUNT, count);
        AnalyticsManager.logEvent("dictionary");
    }

    private void listDictionaries() {
        File folder = installShippedDictionary(getActivity());
        File[] files = folder.listFiles();
        // listFiles returns null when the folder cannot be read, and that gives an empty list and
        // an empty spinner.
        dictionaryFiles = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        List<String> names = new ArrayList<>();
        for (File file : dictionaryFiles) {
            names.add(file.getName());
        }
        dictionarySpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        // The listener is set again on every refresh and reads the current dictionaryFiles, so it
        // always indexes the newest list.
        dictionarySpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                showSides(dictionaryFiles.get(position));
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
            }
        });
        // The check keeps an empty spinner from indexing the list. Otherwise the sides of the
        // selected dictionary are shown at once.
        if (!dictionaryFiles.isEmpty()) {
            showSides(dictionaryFiles.get(dictionarySpinner.getSelectedItemPosition()));
        }
    }

    private void showSides(File dictionaryFile) {
        sideSpinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                DictionaryActivity.getSides(dictionaryFile)));
    }

    private void search(View button) {
        String token = ((EditText) dictionaryManagerView.findViewById(R.id.dictionarySearch)).getText().toString().trim();
        // A missing dictionary and a blank word both show the same prompt.
        if (dictionaryFiles.isEmpty() || Utilities.isEmpty(token)) {
            ToastManager.showToast("Please type a word to look up");
            return;
        }
        File dictionaryFile = dictionaryFiles.get(dictionarySpinner.getSelectedItemPosition());
        // The side is one of the strings getSides produced from the file name, which
        // DictionaryActivity.search then compares to that name again.
        String side = (String) sideSpinner.getSelectedItem();
        new IntentLauncher(this, dictionaryFile, side, token).onClick(button);
    }

    /** The app's dictionary folder; an empty one gets the dictionaries shipped in assets. */
    static File installShippedDictionary(Context context) {
        File folder = new File(context.getFilesDir(), DICTIONARY_FOLDER);
        String[] installed = folder.list();
        // Any existing entry counts as installed, so assets are copied only into an empty or
        // missing folder. list returns null when the folder does not exist yet.
        if (installed != null && installed.length > 0) {
            return folder;
        }
        folder.mkdirs();
        try {
            // Each asset is copied in 8 KB chunks. An IOException stops the loop and is logged
            // with the folder path, and the folder is returned with whatever was copied before the
            // error.
            for (String name : context.getAssets().list(DICTIONARY_FOLDER)) {
                InputStream in = context.getAssets().open(DICTIONARY_FOLDER + "/" + name);
                OutputStream out = new FileOutputStream(new File(folder, name));
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
            }
        } catch (IOException e) {
            AnalyticsManager.logException("dictionary-install", folder.toString(), e);
            e.printStackTrace();
        }
        return folder;
    }
}
