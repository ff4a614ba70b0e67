/*
 * Keeps the pooling-container listeners registered for one view and releases all of them in a
 * single dispose call.
 */
package ui.pooling;

import java.util.ArrayList;

import androidx.customview.poolingcontainer.PoolingContainerListener;

import kotlin.collections.CollectionsKt;

final class ListenerHolder {
   private final ArrayList<PoolingContainerListener> listeners = new ArrayList<>();

   public ListenerHolder() {
   }

   public final void addListener(PoolingContainerListener listener) {
      this.listeners.add(listener);
   }

   // Releases listeners in reverse registration order.
   public final void dispose() {
      // getLastIndex is -1 for an empty list, so the loop does nothing when no listener was added.
      for(int index = CollectionsKt.getLastIndex(this.listeners); -1 < index; --index) {
         this.listeners.get(index).onRelease();
      }

   }
}
