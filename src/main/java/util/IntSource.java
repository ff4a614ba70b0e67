package util;

import java.io.Serializable;

import l1.g_2;

public abstract class IntSource {
   /**
    * Companion forwards every scale call to the instance held in defaultSource.
    */
   public static final DefaultIntSource Companion = new DefaultIntSource(null);
   private static final IntSource defaultSource = f1.b_2.a.b();

   public static final IntSource getDefault() {
      return defaultSource;
   }

   public abstract int scale(int value);

   // Delegates every call to the platform default source.
   public static final class DefaultIntSource extends IntSource implements Serializable {
      /**
       * The argument is ignored; this only forwards to the private constructor.
       */
      public DefaultIntSource(g_2 marker) {
         this();
      }

      private DefaultIntSource() {
      }

      @Override
      public int scale(int value) {
         return IntSource.getDefault().scale(value);
      }
   }
}
