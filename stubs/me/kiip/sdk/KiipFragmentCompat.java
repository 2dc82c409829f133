/* Stand-in for Kiip's support fragment: shows a Poptart once the fragment is attached. */
package me.kiip.sdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class KiipFragmentCompat extends Fragment {
    private Poptart pending;

    public void showPoptart(Poptart poptart) {
        pending = poptart;
        if (isAdded()) showPending();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showPending();
    }

    private void showPending() {
        if (pending != null) {
            Poptart poptart = pending;
            pending = null;
            poptart.show(getActivity());
        }
    }
}
