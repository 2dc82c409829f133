/*
 * Stand-in for a handwriting recognizer (none can be had here) and for what the user's strokes
 * mean. The host's part (a test or the start launcher) gives that text with write(); strokes are
 * then recognized as it. No strokes, no text.
 */
package standin.ocr;

import java.util.List;

public class Handwriting {
    private static String written = "";

    /** The host's part: the text that the strokes drawn next stand for. */
    public static void write(String text) {
        written = text;
    }

    /** Each stroke is its points: x0, y0, x1, y1, ... */
    public String recognize(List<float[]> strokes) {
        return strokes.isEmpty() ? "" : written;
    }
}
