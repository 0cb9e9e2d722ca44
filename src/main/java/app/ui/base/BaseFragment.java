/*
 * Base for the app's fragments. It logs each lifecycle callback and retains the instance across
 * activity recreation. It holds a typed controller under the fragment's monitor and tells that
 * controller in onDestroy. After each transition animation, it shows or hides the action bar
 * depending on whether the current fragment is an OverlayFragment. Helpers cover toasts on the UI
 * thread, device lookups through DeviceStateManagerHolder, and dismissing the card when the
 * subclass implements ResultListener.
 */
package app.ui.base;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.devicecache.DeviceStateManagerHolder;
import app.device.DeviceInstance;
import app.overlay2.OverlayFragment;
import activity.LayoutsHolder;
import tv.belsario.api.RemoteActivity;
import tv.belsario.utils.Logger;

public class BaseFragment<CONTROLLER extends FragmentController> extends Fragment
{
    /**
     * Computed from the runtime class, so log lines show the subclass name.
     */
    public final String tag = getClass().getSimpleName();

    /**
     * setController, getController and onDestroy all access this under synchronized(this).
     */
    public CONTROLLER controller;

    // Lifecycle
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        Logger.v(tag, "In onAttach");
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        Logger.v(tag, "In onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Logger.v(tag, "In onCreate");

        // A retained fragment survives activity recreation, so the controller reference set
        // earlier stays in place.
        setRetainInstance(true);
    }

    // NOTE: Any subclass fragments override this to inflate layouts
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        Logger.v(tag, "In onCreateView");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Logger.v(tag, "In onViewCreated");
    }

    @Nullable
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
    {
        Logger.v(tag, "In onCreateAnimator");

        Animator animator = null;

        try
        {
            // A nextAnim of 0, or any id that is not an animator resource, throws
            // NotFoundException. The catch leaves animator null, which selects the immediate
            // branch below.
            animator = AnimatorInflater.loadAnimator(getActivity(), nextAnim);
        }
        catch (Resources.NotFoundException e)
        {}

        if (animator != null)
        {
            // With an animation, the action bar decision is deferred until the animation ends.
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    Logger.v("BaseFragment", "onAnimationStart()");
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    Logger.v("BaseFragment", "onAnimationEnd()");

                    final Fragment fragment = LayoutsHolder.getSettings().currentFragment();

                    // The bar is hidden when the current fragment is an overlay, or when there is
                    // no current fragment and this fragment is itself an overlay. Example: the
                    // current fragment is a plain BaseFragment, so the bar is shown.
                    if ((fragment instanceof OverlayFragment) || (fragment == null && BaseFragment.this instanceof OverlayFragment))
                    {
                        hideActionBar();
                    }
                    else
                    {
                        showActionBar();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
        else
        {
            Logger.v("BaseFragment", "No animation");

            // This applies the same rule as onAnimationEnd, but immediately, because there is no
            // animation to wait for.
            final Fragment fragment = LayoutsHolder.getSettings().currentFragment();

            if ((fragment instanceof OverlayFragment) || (fragment == null && this instanceof OverlayFragment))
            {
                hideActionBar();
            }
            else
            {
                showActionBar();
            }
        }

        // Returning null leaves the transition without a custom animator.
        return animator;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        Logger.v(tag, "In onConfigurationChanged");
    }

    @Override
    public void onStart()
    {
        super.onStart();

        Logger.v(tag, "In onStart");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        Logger.v(tag, "In onResume");
    }

    @Override
    public void onPause()
    {
        super.onPause();

        Logger.v(tag, "In onPause");
    }

    @Override
    public void onStop()
    {
        super.onStop();

        Logger.v(tag, "In onStop");
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        Logger.v(tag, "In onDestroyView");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Logger.v(tag, "In onDestroy");

        synchronized (this)
        {
            // The field is read once into a local under the lock, and the reference is not cleared
            // after the callback.
            final FragmentController tempController = controller;
            if (tempController != null)
            {
                tempController.onFragmentDetached(this);
            }
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        Logger.v(tag, "In onDetach");
    }

    public void setController(@NonNull CONTROLLER controller)
    {
        synchronized (this)
        {
            this.controller = controller;
        }
    }

    @Nullable
    public CONTROLLER getController()
    {
        synchronized (this)
        {
            return controller;
        }
    }

    /**
     * Only false has an effect. The isShowing check skips hiding a bar that is already hidden.
     */
    public void setActionBarEnabled(boolean enabled)
    {
        Logger.v("BaseFragment", " enableActionBar " + enabled);

        ActionBar actionBar = getActionBar();

        if (actionBar != null && !enabled)
        {
            if (actionBar.isShowing()) {
                hideActionBar();
            }
        }
    }

    public void showActionBar()
    {
        ActionBar actionBar = getActionBar();

        if (actionBar != null)
        {
            actionBar.show();
        }
    }

    public void showMessage(final String message)
    {
        // The activity is captured once. When the fragment is detached, the message is dropped and
        // no toast appears.
        final FragmentActivity activity = getActivity();

        if (activity != null)
        {
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Takes this card off the stack when the subclass is a card (ResultListener); otherwise this is
     * a no-op.
     */
    public void registerListener()
    {
        if (this instanceof ResultListener)
        {
            LayoutsHolder.getSettings().dismissCard((ResultListener)this);
        }
    }

    public void runOnUi(Runnable runnable)
    {
        // When there is no activity, the runnable is dropped. Activity.runOnUiThread runs it at
        // once if already on the UI thread, and otherwise posts it.
        final Activity activity = getActivity();

        if (activity != null)
        {
            activity.runOnUiThread(runnable);
        }
    }

    public DeviceInstance getActiveDevice()
    {
        // Both device getters delegate to the shared DeviceStateManagerHolder instance and hold no
        // state in the fragment.
        return DeviceStateManagerHolder.getInstance().getCurrentDevice();
    }

    public DeviceInstance getPendingDevice()
    {
        return DeviceStateManagerHolder.getInstance().getPendingDevice();
    }

    public final void hideActionBar()
    {
        ActionBar actionBar = getActionBar();

        if (actionBar != null)
        {
            actionBar.hide();
        }
    }

    @Nullable
    public final ActionBar getActionBar()
    {
        ActionBar actionBar = null;

        final Activity activity = getActivity();

        // Only a RemoteActivity host yields a bar. Any other host, or a detached fragment, returns
        // null, so showActionBar, hideActionBar and setActionBarEnabled do nothing.
        if (activity instanceof RemoteActivity)
        {
            actionBar = ((RemoteActivity)activity).getSupportActionBar();
        }

        return actionBar;
    }
}
