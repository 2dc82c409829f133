/* Stand-in for the TourGuide library's pointer: a dot of one colour on the target view. */
package tourguide.tourguide;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

public class Pointer {
    int mColor = Color.WHITE;
    int mGravity = Gravity.CENTER;
    View view;

    public Pointer setColor(int color) {
        mColor = color;
        if (view != null) view.setBackgroundColor(color);
        return this;
    }

    public Pointer setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }
}
