/*
 * Supplies an Android Looper from DomainModule.provideLooper(), which takes no other inputs. get()
 * and provideInstance() both end in proxyProvideLooper(), which calls the module anew each time.
 * It throws a NullPointerException if the module returns null, so callers never receive a null
 * Looper.
 */
package ru.velrevik.gprinter.di.modules;

import android.os.Looper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DomainModule_ProvideLooperFactory implements Factory<Looper> {

    private final DomainModule module;

    public DomainModule_ProvideLooperFactory(DomainModule module) {
        this.module = module;
    }

    @Override
    public Looper get() {
        return provideInstance(module);
    }

    public static Looper provideInstance(DomainModule module) {
        return proxyProvideLooper(module);
    }

    public static DomainModule_ProvideLooperFactory create(DomainModule module) {
        return new DomainModule_ProvideLooperFactory(module);
    }

    public static Looper proxyProvideLooper(DomainModule instance) {
        return Preconditions.checkNotNull(
                instance.provideLooper(),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
