/* Stand-in for the TourGuide library's overlay: its colour and the listener of a tap on it. */
package tourguide.tourguide;

import android.graphics.Color;
import android.view.View;

public class Overlay {
    int mBackgroundColor = Color.parseColor("#80000000");
    View.OnClickListener mOnClickListener;

    public Overlay setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    public Overlay setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }
}
