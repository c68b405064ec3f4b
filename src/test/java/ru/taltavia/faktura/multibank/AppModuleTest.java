/*
 * Starts Koin with the app module before each test and clears per-process singletons after it,
 * then checks the module's bindings. One test collects the distinct primary types of every bean
 * definition and resolves each one twice, expecting an instance of that type both times and the
 * same object. The other drives the screen-tag and logged-in interactors and watches what the
 * navigation-bar visibility stream emits.
 */
package ru.taltavia.faktura.multibank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.KoinContext;
import org.koin.dsl.definition.BeanDefinition;
import org.koin.java.standalone.KoinJavaComponent;
import org.koin.java.standalone.KoinJavaStarter;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import io.reactivex.observers.TestObserver;
import kotlin.jvm.JvmClassMappingKt;
import ru.taltavia.faktura.multibank.storage.ICurrentScreenTagInteractor;
import ru.taltavia.faktura.multibank.storage.ILoggedInteractor;
import ru.taltavia.faktura.multibank.storage.INavigationBarVisibilityInterator;

@RunWith(RobolectricTestRunner.class)
public class AppModuleTest {

    @Before
    public void startKoin() {
        KoinJavaStarter.startKoin(Collections.singletonList(ModuleKt.appModule));
    }

    @After
    public void endProcess() throws Exception {
        // Runs after every test because all tests share one JVM, while Robolectric creates the
        // application anew for each.
        AppProcess.end();
    }

    @Test
    public void everyBeanResolvesToOneInstance() {
        Set<Class<?>> types = new HashSet<>();
        // Invoking the module with a fresh KoinContext only builds its definition list. The set
        // merges definitions that share a primary type, so 96 counts distinct types, not beans.
        for (BeanDefinition<?> bean : ModuleKt.appModule.invoke(new KoinContext()).getDefinitions()) {
            types.add(JvmClassMappingKt.getJavaClass(bean.getPrimaryType()));
        }
        assertEquals(96, types.size());
        for (Class<?> type : types) {
            Object first = KoinJavaComponent.get(type);
            assertTrue(type.getName(), type.isInstance(first));
            // Two lookups returning the same object means the binding behaves as a single
            // instance; a binding that builds a new object on each lookup fails here.
            assertSame(type.getName(), first, KoinJavaComponent.get(type));
        }
    }

    @Test
    public void updatesOfSharedInteractorsReachTheNavigationBar() {
        TestObserver<Boolean> shown = KoinJavaComponent.get(INavigationBarVisibilityInterator.class).get().test();
        ICurrentScreenTagInteractor screen = KoinJavaComponent.get(ICurrentScreenTagInteractor.class);
        screen.update("MainPageFragment");
        KoinJavaComponent.get(ILoggedInteractor.class).update(true);
        screen.update("LoginFragment");
        // Exactly true and then false must arrive over the subscription and the three updates. So
        // neither the subscription nor the main-page update made before the logged-in update may
        // add a value of its own.
        shown.assertValues(true, false);
    }
}
