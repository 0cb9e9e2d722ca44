/*
 * A pairing screen with all of PairingFragment's behaviour that inflates a card layout instead;
 * the layout must still contain every view id the parent class looks up.
 */
package pairing.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.belsario.R;

public class PairingCardFragment extends PairingFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_styleable_pairing_card, container, false);
    }
}
