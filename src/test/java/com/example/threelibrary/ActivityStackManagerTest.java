/*
 * Checks the activity stack singleton with two real activities built by Robolectric: the last one
 * added is current, finishActivity both finishes an activity and drops it from the stack, and
 * removeActivity only drops it.
 */
package com.example.threelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import com.obrania.tingshudaren.HuiActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityStackManagerTest {
    @Test
    public void currentIsTheLastAddedAndFinishRemovesIt() {
        // getInstance returns shared state, so the final size of 0 holds only if the stack held
        // nothing else when the test began.
        ActivityStackManager stack = ActivityStackManager.getInstance();
        Activity first = Robolectric.buildActivity(HuiActivity.class).setup().get();
        Activity second = Robolectric.buildActivity(HuiActivity.class).setup().get();
        stack.addActivity(first);
        stack.addActivity(second);
        assertSame(second, stack.currentActivity());

        stack.finishActivity(second);
        assertTrue(second.isFinishing());
        assertFalse(stack.getActivityStack().contains(second));
        assertSame(first, stack.currentActivity());

        stack.removeActivity(first);
        assertEquals(0, stack.getActivityStack().size());
        // Unlike finishActivity, removeActivity leaves the activity running.
        assertFalse(first.isFinishing());
    }
}
