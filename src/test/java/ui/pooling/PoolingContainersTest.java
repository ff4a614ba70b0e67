/*
 * Checks PoolingContainers. Listeners added to a view fire when disposeChildren reaches that view
 * as a direct child, or when disposeDescendants reaches the view itself or anything below it. A
 * view's own listeners fire last added first, and firing does not remove them. The second test
 * checks that the flag set through PoolingContainers is the one androidx's PoolingContainer reads.
 */
package ui.pooling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.poolingcontainer.PoolingContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PoolingContainersTest {
    @Test
    public void disposingReleasesTheListenersHeldOnChildrenOrDescendantsLastFirst() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        FrameLayout child = new FrameLayout(context);
        View grandchild = new View(context);
        parent.addView(child);
        child.addView(grandchild);
        List<String> released = new ArrayList<>();
        PoolingContainers.addPoolingContainerListener(parent, () -> released.add("parent"));
        PoolingContainers.addPoolingContainerListener(grandchild, () -> released.add("first"));
        PoolingContainers.addPoolingContainerListener(grandchild, () -> released.add("second"));

        // Only parent's direct children are visited: child has no listener, and the grandchild is
        // one level too deep, so nothing fires.
        PoolingContainers.disposeChildren(parent);
        assertEquals(Arrays.asList(), released);
        PoolingContainers.disposeChildren(child);
        // Listeners on one view run last added first.
        assertEquals(Arrays.asList("second", "first"), released);

        released.clear();
        PoolingContainers.disposeDescendants(parent);
        // disposeDescendants fires the view's own listener ahead of those below it, and the
        // grandchild's listeners fire again, so the earlier dispose did not remove them.
        assertEquals(Arrays.asList("parent", "second", "first"), released);
    }

    @Test
    public void aViewMarkedAsPoolingContainerReadsAsOneToTheLibrary() {
        View view = new View(RuntimeEnvironment.getApplication());
        PoolingContainers.setIsPoolingContainer(view, true);
        assertTrue(PoolingContainer.isPoolingContainer(view));
        PoolingContainers.setIsPoolingContainer(view, false);
        assertFalse(PoolingContainer.isPoolingContainer(view));
    }
}
