/*
 * CreationExtras whose entries can be written after creation. They start as a copy of another
 * extras object's entries, or empty.
 */
package viewmodel;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableCreationExtras extends CreationExtras {

    public MutableCreationExtras() {
        // Passes mask 1, so the no-argument form starts from the empty extras.
        this(null, 1, null);
    }

    public MutableCreationExtras(CreationExtras initialExtras) {
        super();
        Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
        // Copies initialExtras' entries into this object's map; set then writes only to that map.
        getMap$lifecycle_viewmodel_release().putAll(initialExtras.getMap$lifecycle_viewmodel_release());
    }

    // bit 0 of mask selects the empty extras as the default
    public MutableCreationExtras(CreationExtras extras, int mask, DefaultConstructorMarker m) {
        this((mask & 1) != 0 ? CreationExtras.Empty.INSTANCE : extras);
    }

    public final <T> void set(CreationExtras.Key<T> key, T t) {
        Intrinsics.checkNotNullParameter(key, "key");
        this.getMap$lifecycle_viewmodel_release().put(key, t);
    }

    @Override
    public <T> T get(CreationExtras.Key<T> key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Returns null for an absent key. The cast to T is unchecked, so a value stored under a
        // mistyped key fails only where it is used.
        return (T) getMap$lifecycle_viewmodel_release().get(key);
    }
}
