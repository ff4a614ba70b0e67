package viewmodel;

import androidx.lifecycle.a0_2;
import androidx.lifecycle.b0_2;

import l1.k_2;

/**
 * Factory that creates a model by looking its class up among the initializers given at
 * construction.
 */
public final class InitializerViewModelFactory implements b0_2.b_2 {

    private final ViewModelInitializer<?>[] initializers;

    public InitializerViewModelFactory(ViewModelInitializer<?>... initializers) {
        super();
        k_2.e(initializers, "initializers");
        this.initializers = initializers;
    }

    /**
     * Every initializer is scanned. A missing match throws instead of returning null.
     */
    @Override
    public <T extends a0_2> T a(Class<T> modelClass, CreationExtras extras) {
        a0_2 view = null;
        k_2.e(modelClass, "modelClass");
        k_2.e(extras, "extras");
        ViewModelInitializer[] initializers = this.initializers;
        // the last initializer registered for the class wins
        for (var element : initializers) {
            if (k_2.a(element.getClazz(), modelClass)) {
                var viewModel = element.getInitializer().n(extras);
                view = viewModel instanceof a0_2 ? (a0_2) viewModel : null;
            }
        }
        // Also reached when the matching initializer returns null or a value that is not an a0_2.
        if ( view== null) {
            throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
        }
        return (T)view;
    }


}
