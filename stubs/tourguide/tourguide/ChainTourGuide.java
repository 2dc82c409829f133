/* Stand-in for the TourGuide library's chained guide: guides played one after another (Sequence). */
package tourguide.tourguide;

import android.app.Activity;
import android.view.View;

public class ChainTourGuide extends TourGuide {
    View target;
    private Sequence sequence;

    private ChainTourGuide(Activity activity) {
        super(activity);
    }

    public static ChainTourGuide init(Activity activity) {
        return new ChainTourGuide(activity);
    }

    @Override
    public ChainTourGuide with(Technique technique) {
        return this;
    }

    public ChainTourGuide playLater(View view) {
        target = view;
        return this;
    }

    public void playInSequence(Sequence sequence) {
        this.sequence = sequence;
        sequence.index = 0;
        sequence.current().playOn(sequence.current().target);
    }

    public void next() {
        sequence.current().cleanUp();
        sequence.index++;
        if (sequence.index < sequence.guides.length) {
            sequence.current().playOn(sequence.current().target);
        }
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        if (sequence != null && sequence.index < sequence.guides.length) sequence.current().cleanUp();
    }
}
