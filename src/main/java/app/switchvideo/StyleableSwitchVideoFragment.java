/*
 * Switch-video card that inflates the styleable layout and otherwise keeps all of
 * SwitchVideoFragment's behaviour.
 */
package app.switchvideo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import tv.belsario.R;

public class StyleableSwitchVideoFragment extends SwitchVideoFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vzb_fragment_styleable_switch_video, container, false);
    }
}
