package viewmodel;

import l1.g_2;
import l1.k_2;

public final class MutableCreationExtras extends CreationExtras {

    public MutableCreationExtras() {
        // Starts from the empty extras by taking the mask path with bit 0 set.
        this(null, 1, null);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        super();
        k_2.e(initialExtras, "initialExtras");
        // Copies the entries of initialExtras, so it must be non-null.
        a().putAll(initialExtras.a());
    }

    // bit 0 of mask selects the empty extras as the default
    public MutableCreationExtras(CreationExtras extras, int mask, g_2 m) {
        this((mask & 1) != 0 ? CreationExtras.a_3.b : extras);
    }

    public final <T> void set(CreationExtras.b_2<T> key, T t) {
        k_2.e(key, "key");
        this.a().put(key, t);
    }
}
