package util;

import java.io.Serializable;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.random.Random;

public abstract class IntSource {
   /**
    * Companion forwards every scale call to the instance held in defaultSource.
    */
   public static final DefaultIntSource Companion = new DefaultIntSource(null);
   private static final IntSource defaultSource = fromRandom(PlatformImplementationsKt.IMPLEMENTATIONS.defaultPlatformRandom());

   public static final IntSource getDefault() {
      return defaultSource;
   }

   public abstract int scale(int value);

   // scale is the one abstract member of Kotlin's Random, nextBits.
   private static IntSource fromRandom(Random random) {
      return new IntSource() {
         @Override
         public int scale(int value) {
            return random.nextBits(value);
         }
      };
   }

   // Delegates every call to the platform default source.
   public static final class DefaultIntSource extends IntSource implements Serializable {
      /**
       * The argument is ignored; this only forwards to the private constructor.
       */
      public DefaultIntSource(DefaultConstructorMarker marker) {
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
