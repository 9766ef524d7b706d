/*
 * Assembles the printer component from a Builder and hands out the event bus and the network state
 * observer. The builder needs an AppModule and uses a new UtilsModule when none is given. build()
 * then passes the builder to the constructor, which wires the providers once in initialize(). The
 * Context and EventBus providers are wrapped in DoubleCheck, so each is created at most once per
 * component and shared by all later calls. networkStateObserver() asks the module for an observer
 * on every call, passing it that shared context and bus.
 */
package ru.velrevik.gprinter.di;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.velrevik.gprinter.di.modules.AppModule;
import ru.velrevik.gprinter.di.modules.AppModule_ProvideContextFactory;
import ru.velrevik.gprinter.di.modules.DataModule;
import ru.velrevik.gprinter.di.modules.DomainModule;
import ru.velrevik.gprinter.di.modules.UtilsModule;
import ru.velrevik.gprinter.di.modules.UtilsModule_ProvideEventBusFactory;
import ru.velrevik.gprinter.di.modules.UtilsModule_ProvideNetworkStateObserverFactory;
import ru.velrevik.gprinter.infrastructure.EventBus;
import ru.velrevik.gprinter.infrastructure.NetworkStateObserver;

@SuppressWarnings("unchecked")
public final class DaggerPrinterComponent implements PrinterComponent {

    private Provider<Context> provideContextProvider;

    private Provider<EventBus> provideEventBusProvider;

    /**
     * The module is kept itself because the observer comes from calling its method directly on
     * each request, not from a stored provider.
     */
    private UtilsModule utilsModule;

    private DaggerPrinterComponent(Builder builder) {
        initialize(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    private void initialize(final Builder builder) {
        this.utilsModule = builder.utilsModule;
        this.provideContextProvider =
                DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
        this.provideEventBusProvider =
                DoubleCheck.provider(UtilsModule_ProvideEventBusFactory.create(builder.utilsModule));
    }

    @Override
    public NetworkStateObserver networkStateObserver() {
        // This result is not cached, so each call makes a new request to the module, though every
        // observer receives the same context and bus instances.
        return UtilsModule_ProvideNetworkStateObserverFactory.proxyProvideNetworkStateObserver(
                utilsModule, provideContextProvider.get(), provideEventBusProvider.get());
    }

    @Override
    public EventBus bus() {
        // The same instance is returned on every call, and it is also the one handed to each
        // observer.
        return provideEventBusProvider.get();
    }

    public static final class Builder {
        private AppModule appModule;

        private UtilsModule utilsModule;

        private Builder() {}

        public PrinterComponent build() {
            // AppModule has no default because it feeds the Context provider, so build() fails at
            // once instead of wiring that provider without a module.
            if (appModule == null) {
                throw new IllegalStateException(
                        AppModule.class.getCanonicalName() + " must be set");
            }
            if (utilsModule == null) {
                this.utilsModule = new UtilsModule();
            }
            return new DaggerPrinterComponent(this);
        }

        public Builder appModule(AppModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        @Deprecated
        public Builder domainModule(DomainModule domainModule) {
            Preconditions.checkNotNull(domainModule);
            return this;
        }

        @Deprecated
        public Builder dataModule(DataModule dataModule) {
            Preconditions.checkNotNull(dataModule);
            return this;
        }

        public Builder utilsModule(UtilsModule utilsModule) {
            this.utilsModule = Preconditions.checkNotNull(utilsModule);
            return this;
        }
    }
}
