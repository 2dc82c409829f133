/*
 * Stand-in for an OCR engine (none can be had here): it reads back the text of the pictures that
 * the stand-in Camera took; any other picture has no text.
 */
package standin.ocr;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class TextRecognizer {
    private static final Map<Bitmap, String> texts = Collections.synchronizedMap(new WeakHashMap<Bitmap, String>());

    static void remember(Bitmap picture, String text) {
        texts.put(picture, text);
    }

    public TextRecognizer(String language) {
    }

    public String recognize(Bitmap picture) {
        String text = texts.get(picture);
        return text == null ? "" : text;
    }
}
