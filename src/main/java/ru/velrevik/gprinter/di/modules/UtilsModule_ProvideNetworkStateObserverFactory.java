/*
 * Supplies a NetworkStateObserver that UtilsModule builds from a Context and an EventBus. get()
 * passes both providers to provideInstance(), which resolves each once per call and hands the
 * values to proxyProvideNetworkStateObserver(). That step calls the module and turns a null result
 * into a NullPointerException. The proxy is public, so a caller that already holds the context and
 * bus, as the printer component does, can skip the providers.
 */
package ru.velrevik.gprinter.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.velrevik.gprinter.infrastructure.EventBus;
import ru.velrevik.gprinter.infrastructure.NetworkStateObserver;

@SuppressWarnings("unchecked")
public final class UtilsModule_ProvideNetworkStateObserverFactory
        implements Factory<NetworkStateObserver> {
    private final UtilsModule module;

    private final Provider<Context> contextProvider;

    private final Provider<EventBus> busProvider;

    public UtilsModule_ProvideNetworkStateObserverFactory(
            UtilsModule module,
            Provider<Context> contextProvider,
            Provider<EventBus> busProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.busProvider = busProvider;
    }

    @Override
    public NetworkStateObserver get() {
        return provideInstance(module, contextProvider, busProvider);
    }

    public static NetworkStateObserver provideInstance(
            UtilsModule module,
            Provider<Context> contextProvider,
            Provider<EventBus> busProvider) {
        // The context is resolved before the bus; with memoising providers each one returns the
        // same instance on every call, so all observers share one bus.
        return proxyProvideNetworkStateObserver(
                module, contextProvider.get(), busProvider.get());
    }

    public static UtilsModule_ProvideNetworkStateObserverFactory create(
            UtilsModule module,
            Provider<Context> contextProvider,
            Provider<EventBus> busProvider) {
        return new UtilsModule_ProvideNetworkStateObserverFactory(
                module, contextProvider, busProvider);
    }

    public static NetworkStateObserver proxyProvideNetworkStateObserver(
            UtilsModule instance, Context context, EventBus bus) {
        return Preconditions.checkNotNull(
                instance.provideNetworkStateObserver(context, bus),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
