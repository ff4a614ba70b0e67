package viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import org.junit.Test;

import kotlin.jvm.JvmClassMappingKt;

public class InitializerViewModelFactoryTest {
    private static final CreationExtras.Key<String> NAME = new CreationExtras.Key<>() {};

    public static final class Named extends ViewModel {
        final String name;

        Named(String name) {
            this.name = name;
        }
    }

    @Test
    public void theLastInitializerForAClassCreatesItsViewModelWithTheExtras() {
        ViewModelFactoryBuilder builder = new ViewModelFactoryBuilder();
        builder.addInitializer(JvmClassMappingKt.getKotlinClass(Named.class), extras -> new Named("first"));
        builder.addInitializer(JvmClassMappingKt.getKotlinClass(Named.class), extras -> new Named(extras.get(NAME)));
        MutableCreationExtras extras = new MutableCreationExtras();
        extras.set(NAME, "last");

        ViewModelProvider provider = new ViewModelProvider(new ViewModelStore(), builder.build(), extras);

        assertEquals("last", provider.get(Named.class).name);
    }

    @Test
    public void aClassWithoutInitializerIsRefused() {
        ViewModelProvider.Factory factory = new ViewModelFactoryBuilder().build();
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> factory.create(Named.class, new MutableCreationExtras()));
        assertEquals("No initializer set for given class " + Named.class.getName(), e.getMessage());
    }
}
