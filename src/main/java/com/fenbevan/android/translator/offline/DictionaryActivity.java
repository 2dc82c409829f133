/*
 * Builds a result list from its arguments: the dictionary file path, the side to search and the
 * search word. search reads the file line by line and uses getSides to pick, from the file name,
 * which column holds the chosen side. It returns the matching entries with exact matches before
 * prefix matches. onCreateView shows each entry as "word — translation" and sets a title with the
 * side, the word and the count. It falls back to the empty view when nothing matched.
 */
package com.fenbevan.android.translator.offline;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevan.android.translator.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The entries of one dictionary that match a search word on one side. A dictionary is a text
 * file named after its two sides ("EN-ID.txt"), one entry per line: the two sides' words split by
 * a tab.
 */
public class DictionaryActivity extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dictionary, container, false);
        // The arguments must carry dictFile, indexShortName and searchToken.
        Bundle args = getArguments();
        File dictFile = new File(args.getString("dictFile"));
        String side = args.getString("indexShortName");
        String token = args.getString("searchToken");

        List<String> rows = new ArrayList<>();
        for (String[] entry : search(dictFile, side, token)) {
            rows.add(entry[0] + "  —  " + entry[1]);
        }
        ((TextView) view.findViewById(R.id.dictionaryTitle)).setText(side + ": " + token + " (" + rows.size() + ")");
        ListView list = (ListView) view.findViewById(R.id.dictionaryList);
        list.setEmptyView(view.findViewById(R.id.dictionaryEmpty));
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        return view;
    }

    /** "EN-ID.txt" has the sides EN and ID. */
    static String[] getSides(File dictFile) {
        String name = dictFile.getName();
        int dot = name.lastIndexOf('.');
        // Worked example: "EN-ID.txt" becomes "EN-ID" and then [EN, ID]. A name with no dot, or
        // whose last dot is its first character, is split as a whole.
        return (dot > 0 ? name.substring(0, dot) : name).split("-");
    }

    /**
     * The entries whose word on the side starts with the token, ignoring case; exact matches
     * first. Each entry is [the side's word, the other side's word].
     */
    static List<String[]> search(File dictFile, String side, String token) {
        String[] sides = getSides(dictFile);
        // Any side other than the first name part, compared ignoring case, reads column 1.
        int column = side.equalsIgnoreCase(sides[0]) ? 0 : 1;
        // Both the token and each word are lowercased with Locale.ROOT, so matching does not
        // depend on the device locale. A token that is empty after trimming matches every usable
        // line, because every word starts with "".
        String wanted = token.trim().toLowerCase(Locale.ROOT);
        List<String[]> exact = new ArrayList<>();
        List<String[]> prefixed = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dictFile), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] columns = line.split("\t");
                // Lines with fewer than two tab-separated columns are skipped. Columns after the
                // second are ignored.
                if (columns.length < 2) {
                    continue;
                }
                String word = columns[column].trim();
                String lowerWord = word.toLowerCase(Locale.ROOT);
                // Worked example: in EN-ID.txt, searching side ID for "rum" against the line
                // "house\trumah" reads column 1. "rumah" is a prefix match, so the entry is
                // [rumah, house].
                String[] entry = {word, columns[1 - column].trim()};
                if (lowerWord.equals(wanted)) {
                    exact.add(entry);
                } else if (lowerWord.startsWith(wanted)) {
                    prefixed.add(entry);
                }
            }
        } catch (IOException e) {
            // A read error keeps the matches found up to that point, and they are still returned.
            e.printStackTrace();
        }
        // Prefix matches are appended after the exact ones, and each group keeps the file's line
        // order.
        exact.addAll(prefixed);
        return exact;
    }
}
