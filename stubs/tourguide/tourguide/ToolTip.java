/* Stand-in for the TourGuide library's tooltip: a title and a description beside the target. */
package tourguide.tourguide;

import android.view.Gravity;
import android.view.View;

public class ToolTip {
    String mTitle;
    String mDescription;
    int mGravity = Gravity.BOTTOM;
    View.OnClickListener mOnClickListener;

    public ToolTip setTitle(String title) {
        mTitle = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        mDescription = description;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public ToolTip setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
        return this;
    }
}
