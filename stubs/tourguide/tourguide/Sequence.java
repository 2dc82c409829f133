/* Stand-in for the TourGuide library's sequence of chained guides. */
package tourguide.tourguide;

public class Sequence {
    public enum ContinueMethod { OverlayListener }

    final ChainTourGuide[] guides;
    int index;

    private Sequence(ChainTourGuide[] guides) {
        this.guides = guides;
    }

    ChainTourGuide current() {
        return guides[index];
    }

    public static class SequenceBuilder {
        private ChainTourGuide[] guides = new ChainTourGuide[0];
        private Pointer defaultPointer;
        private boolean pointerSet;

        public SequenceBuilder add(ChainTourGuide... guides) {
            this.guides = guides;
            return this;
        }

        public SequenceBuilder setDefaultPointer(Pointer pointer) {
            defaultPointer = pointer;
            pointerSet = true;
            return this;
        }

        public SequenceBuilder setContinueMethod(ContinueMethod continueMethod) {
            return this;
        }

        public Sequence build() {
            if (pointerSet) {
                for (ChainTourGuide guide : guides) guide.setPointer(defaultPointer);
            }
            return new Sequence(guides);
        }
    }
}
