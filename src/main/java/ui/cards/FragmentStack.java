/*
 * Keeps a Stack that mirrors the fragments added to the fragment container. push adds a fragment
 * in a transaction and hides the previous top's view. pop removes the top fragment and shows the
 * one beneath it, and dismiss removes any tracked fragment. Transactions are committed with
 * commitAllowingStateLoss only when isActivityAlive passes, but the list bookkeeping in push, pop
 * and dismiss happens either way. Every change except clear ends by logging the stack from top to
 * bottom.
 */
package ui.cards;

import android.os.Build;
import android.view.View;

import androidx.annotation.AnimatorRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.Iterator;
import java.util.Stack;

import activity.LayoutsHolder;
import tv.belsario.R;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.Logger;

/**
 * Class that represents the Fragment stack
 */
public class FragmentStack {
    public static final String TAG = "c";

    /**
     * Index 0 is the bottom and the last element is the top; reset matches entries to an activity,
     * so entries are checked per activity.
     */
    public final Stack<Fragment> fragments = new Stack<>();

    public int size() {
        return fragments.size();
    }

    /**
     * Stack.peek throws EmptyStackException on an empty stack; that case yields null.
     */
    public Fragment peekTop() {
        try {
            return fragments.peek();
        } catch (Exception e) {
            return null;
        }
    }

    public void push(FragmentActivity activity, Fragment fragment) {
        push(activity, fragment, false);
    }

    public void push(FragmentActivity activity, Fragment fragment, boolean clearStack) {
        pushFragment2(activity, fragment, 0, clearStack);
    }

    public void pushFragment2(FragmentActivity activity, Fragment fragment, @AnimatorRes int animatorId, boolean clearStack) {
        if (isActivityAlive(activity)) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // The fragment tag is its class's simple name.
            transaction.add(R.id.vzb_fragment_container, fragment, fragment.getClass().getSimpleName());
            // clearStack takes every tracked fragment off the activity in the same transaction.
            if (clearStack) {
                for (Fragment e : fragments) {
                    transaction.remove(e);
                }
                // The list is cleared only inside the alive branch, so with a dead activity
                // clearStack leaves the tracked fragments in place.
                fragments.clear();
            }
            transaction.commitAllowingStateLoss();
        }
        // Hiding runs before the add so peekTop still returns the previous top; the new fragment
        // joins the stack even when no transaction was committed.
        setFragmentVisibility(peekTop(), View.GONE);
        fragments.add(fragment);

        // Pending dismissals are pruned only after the new fragment is on the stack.
        LayoutsHolder.getSettings().pruneDismissedCards();

        logState(String.format("pushFragment(%s)", fragment.getClass().getSimpleName()));
    }

    // Get rid of the top fragment on the stack
    public void pop() {
        if (fragments.size() > 0) {
            // The pop comes first so that peekTop then returns the fragment beneath, whose view is
            // made visible again.
            Fragment fragment = fragments.pop();
            Fragment topFragment = peekTop();
            // pop takes no activity argument, so the host is read from the popped fragment itself.
            FragmentActivity activity = fragment.getActivity();
            if (isActivityAlive(activity)) {
                FragmentTransaction transaction = activity.getSupportFragmentManager()
                        .beginTransaction()
                        .remove(fragment);
                setFragmentVisibility(topFragment, View.VISIBLE);
                transaction.commitAllowingStateLoss();
            }
        }
        logState("popFragment");
    }

    // Dismiss a fragment card immediately
    public void dismiss(Fragment fragment) {
        // Stack.remove drops the first equal entry and is a no-op if the fragment is absent; the
        // view beneath is not made visible here.
        fragments.remove(fragment);
        FragmentActivity activity = fragment.getActivity();
        if (isActivityAlive(activity)) {
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .remove(fragment)
                    .commitAllowingStateLoss();
        }
        logState(String.format("dismissCard(%s)", fragment.getClass().getSimpleName()));
    }

    // Reset the fragment stack on a given activity
    public void reset(FragmentActivity activity) {
        if (isActivityAlive(activity)) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            Iterator<Fragment> iterator = fragments.iterator();
            while (iterator.hasNext()) {
                Fragment e = iterator.next();
                // Only fragments hosted by the given activity are removed from the container and
                // the list; entries from other activities stay.
                if (activity.equals(e.getActivity())) {
                    transaction.remove(e);
                    try {
                        iterator.remove();
                    } catch (Exception ex) {
                        Logger.w(TAG, ex.getLocalizedMessage());
                    }
                }
            }
            transaction.commitAllowingStateLoss();
        }
        logState("Reset stack");
    }

    // Clear the fragment stack. This annihilates them all
    public void clear() {
        // Only the list is emptied; no transaction runs, so the fragments stay attached to their
        // activity.
        fragments.clear();
    }

    public final boolean isActivityAlive(FragmentActivity activity) {
        // isDestroyed exists only from API 17, so older devices check just finishing and
        // configuration change; an activity mid configuration change counts as not alive.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                ? (activity != null && !activity.isFinishing() && !activity.isDestroyed() && !activity.isChangingConfigurations())
                : (activity != null && !activity.isFinishing() && !activity.isChangingConfigurations())
        );
    }

    // Sets fragment visibility using UI thread
    public final void setFragmentVisibility(final Fragment fragment, final int visibility) {
        View view;
        // A fragment without a view, or a null fragment such as peekTop on an empty stack, is
        // skipped.
        if (fragment == null || (view = fragment.getView()) == null) {
            return;
        }

        final View finalView = view;
        // The change is posted to the UI thread, so it may apply after this method returns.
        AsyncManager.runOnUI(new Runnable() {
            @Override
            public void run() {
                finalView.setVisibility(visibility);
            }
        });
    }

    public final void logState(String msg) {
        StringBuilder log = new StringBuilder()
                .append("\n")
                .append("* ----------------------------------------\n")
                .append("* Fragment Stack: ").append(msg).append("\n")
                .append("* ----------------------------------------\n");

        if (fragments.isEmpty()) {
            log.append("* EMPTY\n");
        }
        // Walks from the top down, printing stack indices; with 3 fragments the lines read [2],
        // [1], [0].
        int i = fragments.size() - 1;
        while (i >= 0) {
            Fragment e = fragments.get(i);
            log.append(String.format("* [%d] %s\n", i, (e != null ? e.getClass().getSimpleName() : "NULL")));
            i--;
        }
        log.append("* ----------------------------------------\n");

        Logger.d(TAG, log.toString());
    }
}
