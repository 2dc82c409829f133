/* Stand-in for pinyin4j's missing PinyinToChineseResource: the reverse of the served jar's table. */
package net.sourceforge.pinyin4j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PinyinToChineseResource {
    private static PinyinToChineseResource instance;

    final Map<String, List<Character>> table = new HashMap<>();

    private PinyinToChineseResource() {
        for (Map.Entry<Character, String[]> entry : ChineseToPinyinResource.getInstance().table.entrySet()) {
            for (String pinyin : entry.getValue()) {
                List<Character> characters = table.get(pinyin);
                if (characters == null) table.put(pinyin, characters = new ArrayList<>());
                characters.add(entry.getKey());
            }
        }
    }

    public static synchronized PinyinToChineseResource getInstance() {
        if (instance == null) instance = new PinyinToChineseResource();
        return instance;
    }
}
