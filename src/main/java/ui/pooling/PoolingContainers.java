/*
 * Attaches release listeners to views and fires them when a view subtree or a group's direct
 * children are disposed. Each view keeps its listeners in a ListenerHolder stored as a view tag
 * and created on first use. A second tag records whether the view is marked as a pooling
 * container.
 */
package ui.pooling;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;
import androidx.core.view.ViewKt;
import androidx.customview.poolingcontainer.PoolingContainerListener;
import androidx.customview.poolingcontainer.R;

import java.util.Iterator;

public final class PoolingContainers {
   private static final int POOLING_LISTENER_TAG;
   private static final int IS_POOLING_TAG;

   /**
    * Creates and stores a holder on first access, so disposing a view that has no listeners still
    * attaches an empty holder to it.
    */
   private static final ListenerHolder getListenerHolder(View view) {
      int tagKey = POOLING_LISTENER_TAG;
      ListenerHolder holder = (ListenerHolder) view.getTag(tagKey);
      if (holder == null) {
         holder = new ListenerHolder();
         view.setTag(tagKey, holder);
      }

      return holder;
   }

   /**
    * The listener is released by the next dispose of this view, its parent or an ancestor.
    */
   public static final void addPoolingContainerListener(View view, PoolingContainerListener listener) {
      getListenerHolder(view).addListener(listener);
   }

   public static final void disposeDescendants(View view) {
      // getAllViews includes the view itself as well as all its descendants, so the view's own
      // listeners are released too.
      Iterator<View> iterator = ViewKt.getAllViews(view).iterator();

      while(iterator.hasNext()) {
         View descendant = iterator.next();
         getListenerHolder(descendant).dispose();
      }

   }

   public static final void disposeChildren(ViewGroup group) {
      // Only direct children are visited; grandchildren keep their listeners.
      Iterator<View> iterator = ViewGroupKt.getChildren(group).iterator();

      while(iterator.hasNext()) {
         View child = iterator.next();
         getListenerHolder(child).dispose();
      }

   }

   public static final void setIsPoolingContainer(View view, boolean isPoolingContainer) {
      view.setTag(IS_POOLING_TAG, Boolean.valueOf(isPoolingContainer));
   }

   static {
      // Both tag keys are resource ids from the pooling-container library.
      POOLING_LISTENER_TAG = R.id.pooling_container_listener_holder_tag;
      IS_POOLING_TAG = R.id.is_pooling_container_tag;
   }
}
