/*
 * Checks that cards pushed on the settings stack are shown in RemoteActivity's fragment container
 * with the newest on top. It also checks that removing cards through the card manager uncovers the
 * one below, and that removing the last one finishes the activity. Each test builds a fresh
 * RemoteActivity through Robolectric and tears it down afterwards.
 */
package ui.cards;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import activity.LayoutsHolder;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentController;
import app.ui.base.ResultListener;
import tv.belsario.R;
import tv.belsario.api.RemoteActivity;

@RunWith(RobolectricTestRunner.class)
public class UiStackManagerTest {

    /**
     * Has no body of its own, so it is a bare card the stack can push and remove.
     */
    public static class Card extends BaseFragment<FragmentController> implements ResultListener<FragmentController> {
    }

    private ActivityController<RemoteActivity> controller;
    private RemoteActivity activity;
    private final UiStackManager stack = LayoutsHolder.getSettings();

    @Before
    public void startRemoteActivity() {
        // Started the way the stack starts it, so it is not taken for a cast notification tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RemoteActivity.class)
                .putExtra(RemoteActivity.EXTRA_SOURCE, UiStackManager.class.getSimpleName());
        // setup() takes the activity through create, start and resume, so its container exists
        // before cards are pushed.
        controller = Robolectric.buildActivity(RemoteActivity.class, intent).setup();
        activity = controller.get();
    }

    @After
    public void closeRemoteActivity() {
        controller.pause().stop().destroy();
    }

    private Fragment shown() {
        // Fragment transactions are committed asynchronously through the main looper, so it is
        // idled before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.vzb_fragment_container);
    }

    @Test
    public void aRemovedCardUncoversTheOneBelowAndTheLastOneClosesTheActivity() {
        Card first = new Card();
        Card second = new Card();
        stack.pushCard(first);
        stack.pushCard(second);
        assertSame(second, shown());

        LayoutsHolder.getCardManager().removeCard(second);
        assertSame(first, shown());
        assertFalse(second.isAdded());
        assertFalse(activity.isFinishing());

        LayoutsHolder.getCardManager().removeCard(first);
        // Called only to run pending transactions before the checks.
        shown();
        assertFalse(first.isAdded());
        assertTrue(activity.isFinishing());
    }
}
