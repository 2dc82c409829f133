/*
 * Stand-in for the phone's camera (a device: none here). The host's part (a test or the start
 * launcher) gives the scene it points at, as a text, with show(); the preview shows that scene and
 * a picture is the scene's text drawn on a bitmap, which the stand-in TextRecognizer can read.
 */
package standin.ocr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class Camera {
    private static String scene = "";

    /** The host's part: what the camera sees. */
    public static void show(String text) {
        scene = text;
    }

    public View createPreview(Context context) {
        TextView preview = new TextView(context);
        preview.setText(scene);
        preview.setTextSize(28);
        preview.setGravity(Gravity.CENTER);
        preview.setTextColor(Color.BLACK);
        preview.setBackgroundColor(Color.rgb(224, 224, 224));
        return preview;
    }

    public Bitmap takePicture() {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(40);
        canvas.drawText(scene, 20, 240, paint);
        TextRecognizer.remember(picture, scene);
        return picture;
    }
}
