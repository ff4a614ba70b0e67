package viewmodel;

import androidx.lifecycle.a0_2;

import k1.l_2;

import l1.k_2;

public final class ViewModelInitializer<T extends a0_2> {

    private final Class<T> clazz;
    private final l_2<CreationExtras, T> initializer;

    public ViewModelInitializer(Class<T> clazz, l_2<? super CreationExtras, ? extends T> initializer) {
        super();
        k_2.e(clazz, "clazz");
        k_2.e(initializer, "initializer");
        this.clazz = clazz;
        // This unchecked narrowing is sound because the function only takes CreationExtras and
        // returns a T.
        this.initializer = (l_2<CreationExtras, T>) initializer;
    }

    public final Class<T> getClazz() {
        return this.clazz;
    }

    public final l_2<CreationExtras, T> getInitializer() {
        return this.initializer;
    }
}
