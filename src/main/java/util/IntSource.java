package util;

import java.io.Serializable;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.random.Random;

public abstract class IntSource {
   /**
    * Companion forwards every nextBits call to the instance held in defaultSource.
    */
   public static final DefaultIntSource Companion = new DefaultIntSource(null);
   private static final IntSource defaultSource = fromRandom(PlatformImplementationsKt.IMPLEMENTATIONS.defaultPlatformRandom());

   public static final IntSource getDefault() {
      return defaultSource;
   }

   public abstract int nextBits(int bitCount);

   // nextBits is the one abstract member of Kotlin's Random.
   private static IntSource fromRandom(Random random) {
      return new IntSource() {
         @Override
         public int nextBits(int bitCount) {
            return random.nextBits(bitCount);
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
      public int nextBits(int bitCount) {
         return IntSource.getDefault().nextBits(bitCount);
      }
   }
}
