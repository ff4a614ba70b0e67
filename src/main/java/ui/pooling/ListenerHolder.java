package ui.pooling;

import java.util.ArrayList;

import z0.l_2;

/**
 * One instance per view, stored under that view's listener tag by PoolingContainers.
 */
final class ListenerHolder {
   private final ArrayList<PoolingListener> listeners = new ArrayList<>();

   public ListenerHolder() {
   }

   // Releases listeners in reverse registration order.
   public final void dispose() {
      for(int index = l_2.g(this.listeners); -1 < index; --index) {
         this.listeners.get(index).release();
      }

   }
}
