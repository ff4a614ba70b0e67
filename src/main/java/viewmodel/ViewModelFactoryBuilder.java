/*
 * Collects class-and-initializer pairs and builds an InitializerViewModelFactory from them.
 * Because that factory keeps the last match, a later addition for the same class wins.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

public final class ViewModelFactoryBuilder {

    private List<ViewModelInitializer<?>> initializers;

    public ViewModelFactoryBuilder() {
        super();
        this.initializers = new ArrayList();
    }

    public final <T extends ViewModel> void addInitializer(KClass<T> clazz, Function1<? super CreationExtras, ? extends T> initializer) {
        Intrinsics.checkNotNullParameter(clazz, "clazz");
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        // Converted to the Java class, since the factory compares against the modelClass it is
        // asked for.
        this.initializers.add(new ViewModelInitializer<T>(JvmClassMappingKt.getJavaClass(clazz), initializer));
    }

    public final ViewModelProvider.Factory build() {
        // Builds from an array snapshot, so initializers added later do not reach a factory that
        // was already built.
        return new InitializerViewModelFactory(Arrays.copyOf(initializers.toArray(new ViewModelInitializer[0]), initializers.size()));
    }
}
