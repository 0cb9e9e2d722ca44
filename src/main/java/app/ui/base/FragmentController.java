package app.ui.base;

import androidx.fragment.app.Fragment;

/**
 * Interface that all the fragment's controller must implement
 */

public interface FragmentController
{
    /**
     * Called from BaseFragment.onDestroy with the fragment being destroyed.
     */
    void onFragmentDetached(Fragment fragment);
}
