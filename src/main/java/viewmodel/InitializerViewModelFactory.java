/*
 * A ViewModel factory that builds the requested class by calling its registered initializer with
 * the creation extras, and throws when none yields a ViewModel.
 */
package viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Intrinsics;

public final class InitializerViewModelFactory implements ViewModelProvider.Factory {

    private final ViewModelInitializer<?>[] initializers;

    public InitializerViewModelFactory(ViewModelInitializer<?>... initializers) {
        super();
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass, CreationExtras extras) {
        ViewModel viewModel = null;
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        ViewModelInitializer[] initializers = this.initializers;
        // the last initializer registered for the class wins
        for (var element : initializers) {
            if (Intrinsics.areEqual(element.getClazz(), modelClass)) {
                // Each match is invoked in order, so an earlier initializer for the same class
                // still runs even though its result is overwritten.
                var created = element.getInitializer().invoke(extras);
                viewModel = created instanceof ViewModel ? (ViewModel) created : null;
            }
        }
        // Also reached when the matching initializer returns null or a value that is not a ViewModel.
        if (viewModel == null) {
            throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
        }
        // Classes must be equal, so a request for a subclass does not match an initializer
        // registered for its parent.
        return (T)viewModel;
    }


}
