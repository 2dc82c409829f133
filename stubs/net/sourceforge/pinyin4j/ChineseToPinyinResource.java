/*
 * Stand-in for pinyin4j's ChineseToPinyinResource, whose getInstance() the served jar keeps
 * package-private: loads the served jar's table of characters and their pinyin.
 */
package net.sourceforge.pinyin4j;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class ChineseToPinyinResource {
    private static ChineseToPinyinResource instance;

    /**
     * Keyed by character with the pinyin already split, unlike the library's Properties table
     * keyed by upper-case hex code.
     */
    final Map<Character, String[]> table = new HashMap<>();

    private ChineseToPinyinResource() {
        InputStream in = ChineseToPinyinResource.class.getResourceAsStream("/pinyindb/unicode_to_hanyu_pinyin.txt");
        if (in == null) return;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // e.g. "4E01 (ding1,zheng1)"
                int open = line.indexOf('(');
                int close = line.indexOf(')');
                if (open < 1 || close < open) continue;
                char c = (char) Integer.parseInt(line.substring(0, open).trim(), 16);
                table.put(c, line.substring(open + 1, close).split(","));
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public static synchronized ChineseToPinyinResource getInstance() {
        if (instance == null) instance = new ChineseToPinyinResource();
        return instance;
    }
}
