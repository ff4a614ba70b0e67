package viewmodel;

import androidx.lifecycle.a0_2;
import androidx.lifecycle.b0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import j1.a_2;

import k1.l_2;

import l1.k_2;

import app.callback.b_2;

public final class ViewModelFactoryBuilder {

    private List<ViewModelInitializer<?>> initializers;

    public ViewModelFactoryBuilder() {
        super();
        this.initializers = new ArrayList();
    }

    /**
     * Initializers are kept in call order, so a later one for the same class overrides an earlier
     * one in the built factory.
     */
    public final <T extends a0_2> void addInitializer(b_2<T> clazz, l_2<? super CreationExtras, ? extends T> initializer) {
        k_2.e(clazz, "clazz");
        k_2.e(initializer, "initializer");
        this.initializers.add(new ViewModelInitializer<T>(a_2.a(clazz), initializer));
    }

    public final b0_2.b_2 build() {
        // The factory gets its own array, so adding initializers after build does not change it.
        return new InitializerViewModelFactory(Arrays.copyOf(initializers.toArray(new ViewModelInitializer[0]), initializers.size()));
    }
}
