/*
 * Turns a live activity into printable output. texts walks the view tree depth-first and keeps
 * only views that are shown on screen. show prints those texts, draws the decor view into a bitmap
 * and writes it as a PNG under target/screens.
 */
package launch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The host's view of a screen: the texts it shows, and a PNG of it. */
public class Screen {

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is hidden or has no visible area is skipped together with all of its
        // children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // An empty field shows its hint in brackets instead, for example "[Search]". A view
            // with empty text and no hint adds nothing.
            if (text.length() > 0) texts.add(text.toString());
            else if (hint != null) texts.add("[" + hint + "]");
        } else if (view instanceof Spinner && ((Spinner) view).getSelectedItem() != null) {
            // A Spinner is itself a ViewGroup, so this branch must come before the ViewGroup one;
            // only the selected item is listed, not its children. With no selection it falls
            // through to the ViewGroup branch.
            texts.add(((Spinner) view).getSelectedItem().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen's texts and writes target/screens/NAME.png. */
    public static File show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " shows:");
        for (String text : texts(root)) {
            // Line breaks become " / " so that each text prints on one line.
            System.out.println("  " + text.replace("\n", " / "));
        }
        // Uses the root's laid-out size, so the activity must be set up and laid out first;
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/" + name + ".png");
        // The folder is relative to the working directory and is created if missing.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png.getAbsolutePath());
        return png;
    }
}
