/*
 * Builds the dependency graph for the Android components that request injection. The Builder
 * collects the modules, creating defaults for every one except AppModule, which must be supplied.
 * The constructor stores the modules that per-call factory methods use and runs initialize, which
 * creates each provider in dependency order. Providers wrapped in DoubleCheck return one instance
 * per component; the rest, and the private factory methods, build a new object on every request.
 * Each inject method fills an instance's fields through its MembersInjector helper, combining
 * fresh objects with the shared scoped ones.
 */
package com.velrevik.foregroundprinter.di;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrevik.foregroundprinter.application.foreground.ForegroundInteractor;
import com.velrevik.foregroundprinter.application.foreground.ForegroundPrinterService;
import com.velrevik.foregroundprinter.application.foreground.ForegroundPrinterService_MembersInjector;
import com.velrevik.foregroundprinter.application.service.DeviceRegistrationRepository;
import com.velrevik.foregroundprinter.application.service.LabelPrinterRepository;
import com.velrevik.foregroundprinter.application.service.PrinterConfiguration;
import com.velrevik.foregroundprinter.application.service.SettingsRepository;
import com.velrevik.foregroundprinter.application.service.SignalrLabelRepository;
import com.velrevik.foregroundprinter.application.service.SignalrLabelRepository_Factory;
import com.velrevik.foregroundprinter.application.service.SignalrLabelService;
import com.velrevik.foregroundprinter.application.service.SignalrLabelService_Factory;
import com.velrevik.foregroundprinter.application.service.template.TemplateRepository;
import com.velrevik.foregroundprinter.application.service.template.TemplateService;
import com.velrevik.foregroundprinter.application.ui.dashboard.Dashboard;
import com.velrevik.foregroundprinter.application.ui.dashboard.DashboardFragment;
import com.velrevik.foregroundprinter.application.ui.dashboard.DashboardFragment_MembersInjector;
import com.velrevik.foregroundprinter.application.ui.main.MainActivity2;
import com.velrevik.foregroundprinter.application.ui.main.MainActivity2_MembersInjector;
import com.velrevik.foregroundprinter.application.ui.main.MainInteractor;
import com.velrevik.foregroundprinter.application.ui.main.MainPresenter;
import com.velrevik.foregroundprinter.application.ui.settings.SettingsFragment;
import com.velrevik.foregroundprinter.application.ui.settings.SettingsFragment_MembersInjector;
import com.velrevik.foregroundprinter.application.ui.settings.SettingsScreen;
import com.velrevik.foregroundprinter.di.modules.AppModule;
import com.velrevik.foregroundprinter.di.modules.AppModule_ProvideContextFactory;
import com.velrevik.foregroundprinter.di.modules.BaseModule;
import com.velrevik.foregroundprinter.di.modules.BaseModule_ProvideAppInstanceIdProviderFactory;
import com.velrevik.foregroundprinter.di.modules.BaseModule_ProvidePrefsFactory;
import com.velrevik.foregroundprinter.di.modules.BaseModule_ProvidesRealmConfigFactory;
import com.velrevik.foregroundprinter.di.modules.ForegroundModule;
import com.velrevik.foregroundprinter.di.modules.ForegroundModule_ProvideForegroundInteractorFactory;
import com.velrevik.foregroundprinter.di.modules.ForegroundModule_ProvideNetworkStateFactory;
import com.velrevik.foregroundprinter.di.modules.ForegroundModule_ProvideNetworkStateObserverFactory;
import com.velrevik.foregroundprinter.di.modules.LabelModule;
import com.velrevik.foregroundprinter.di.modules.LabelModule_ProvideDashboardInteractorFactory;
import com.velrevik.foregroundprinter.di.modules.LabelModule_ProvideDeviceRegistrationRepositoryFactory;
import com.velrevik.foregroundprinter.di.modules.LabelModule_ProvideLabelBridgeFactory;
import com.velrevik.foregroundprinter.di.modules.LabelModule_ProvideLabelPrinterRepositoryFactory;
import com.velrevik.foregroundprinter.di.modules.LabelModule_ProvidePresenterFactory;
import com.velrevik.foregroundprinter.di.modules.LabelModule_ProvidePrintServiceApiFactory;
import com.velrevik.foregroundprinter.di.modules.LabelModule_ProvideTaskStatusStorageFactory;
import com.velrevik.foregroundprinter.di.modules.NetworkModule;
import com.velrevik.foregroundprinter.di.modules.NetworkModule_OkhttpClientFactory;
import com.velrevik.foregroundprinter.di.modules.NetworkModule_ProvideConnectionProviderFactory;
import com.velrevik.foregroundprinter.di.modules.NetworkModule_ProvideHostProviderFactory;
import com.velrevik.foregroundprinter.di.modules.NetworkModule_ProvideHttpAuthenticationServiceFactory;
import com.velrevik.foregroundprinter.di.modules.NetworkModule_ProvidesRetrofitFactory;
import com.velrevik.foregroundprinter.di.modules.TemplateModule;
import com.velrevik.foregroundprinter.di.modules.TemplateModule_ProvideInteractorFactory;
import com.velrevik.foregroundprinter.di.modules.TemplateModule_ProvidePresenterFactory;
import com.velrevik.foregroundprinter.di.modules.TemplateModule_ProvideSettingConfigurationFactory;
import com.velrevik.foregroundprinter.di.modules.TemplateModule_ProvideSettingsRepositoryFactory;
import com.velrevik.foregroundprinter.di.modules.TemplateModule_ProvideSharedPreferencesFactory;
import com.velrevik.foregroundprinter.di.modules.TemplateModule_ProvideTemplateRepositoryFactory;
import com.velrevik.foregroundprinter.di.modules.TemplateModule_ProvideTemplateServiceFactory;
import com.velrevik.foregroundprinter.util.HostProvider;
import com.velrevik.foregroundprinter.util.logging.HttpLoggingProvider;
import com.velrevik.foregroundprinter.util.logging.HttpLoggingProvider_MembersInjector;
import com.velrevik.infrastructure.AppInstanceIdProvider;
import com.velrevik.infrastructure.NetworkState;
import com.velrevik.infrastructure.NetworkStateObserver;
import com.velrevik.infrastructure.api.AuthenticationService;
import com.velrevik.infrastructure.api.ConnectionProvider;
import com.velrevik.labelprinter.LabelTask;
import com.velrevik.labelprinter.TaskStatusStorage;
import com.velrevik.printer.core.PrintServiceApi;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.realm.RealmConfiguration;

import javax.inject.Provider;

import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerAppComponent implements AppComponent {
    // Provider fields are not final because they are assigned in initialize and not in the
    // constructor.
    private Provider<DeviceRegistrationRepository> provideDeviceRegistrationRepositoryProvider;
    private Provider<LabelPrinterRepository> provideLabelPrinterRepositoryProvider;
    // The three kept modules feed the private factory methods, which call the static provide
    // methods directly instead of going through a Provider.
    private final ForegroundModule foregroundModule;
    private final LabelModule labelModule;
    private Provider<MutableStateFlow<NetworkState>> provideNetworkStateProvider;
    private Provider<NetworkStateObserver> provideNetworkStateObserverProvider;
    private final TemplateModule templateModule;
    // This is TemplateModule's SharedPreferences, kept separate from BaseModule's
    // providePrefsProvider below; the two are sourced independently.
    private Provider<SharedPreferences> provideSharedPreferencesProvider;
    private Provider<SettingsRepository> provideSettingsRepositoryProvider;
    private Provider<MutableStateFlow<PrinterConfiguration>> provideSettingConfigurationProvider;
    private Provider<SettingsScreen.Interactor> provideInteractorProvider;

    private final DaggerAppComponent appComponent = this;

    private Provider<Context> provideContextProvider;
    private Provider<SharedPreferences> providePrefsProvider;
    private Provider<HostProvider> provideHostProvider;
    private Provider<ConnectionProvider> provideConnectionProvider;
    private Provider<Retrofit> providesRetrofitProvider;
    private Provider<OkHttpClient> okhttpClientProvider;
    private Provider<TemplateService> provideTemplateServiceProvider;
    private Provider<RealmConfiguration> providesRealmConfigProvider;
    private Provider<TemplateRepository> provideTemplateRepositoryProvider;
    private Provider<PrintServiceApi> providePrintServiceApiProvider;
    private Provider<MutableSharedFlow<LabelTask>> provideLabelBridgeProvider;
    private Provider<TaskStatusStorage> provideTaskStatusStorageProvider;
    private Provider<SignalrLabelService> signalrLabelServiceProvider;
    private Provider<SignalrLabelRepository> signalrLabelRepositoryProvider;
    private Provider<AuthenticationService> provideHttpAuthenticationServiceProvider;
    private Provider<AppInstanceIdProvider> provideAppInstanceIdProvider;

    private DaggerAppComponent(AppModule appModuleParam, BaseModule baseModuleParam,
            NetworkModule networkModuleParam, LabelModule labelModuleParam,
            ForegroundModule foregroundModuleParam, TemplateModule templateModuleParam) {
        // Only these three modules are stored; AppModule, BaseModule and NetworkModule are used
        // only inside initialize and are not retained afterwards.
        this.labelModule = labelModuleParam;
        this.foregroundModule = foregroundModuleParam;
        this.templateModule = templateModuleParam;
        initialize(appModuleParam, baseModuleParam, networkModuleParam, labelModuleParam, foregroundModuleParam, templateModuleParam);

    }

    public static Builder builder() {
        return new Builder();
    }

    // A new Dashboard.Interactor is made on every call, but all four repositories come from
    // DoubleCheck providers, so every dashboard interactor shares them.
    private Dashboard.Interactor interactor() {
        return LabelModule_ProvideDashboardInteractorFactory.provideDashboardInteractor(labelModule, provideLabelPrinterRepositoryProvider.get(), signalrLabelRepositoryProvider.get(), provideDeviceRegistrationRepositoryProvider.get(), provideTemplateRepositoryProvider.get());
    }

    private Dashboard.Presenter presenter() {
        // Each call builds a new interactor and wraps it in a new presenter, so repeated
        // injections never share a presenter.
        return LabelModule_ProvidePresenterFactory.providePresenter(labelModule, interactor());
    }

    // Calls the module directly and duplicates provideSharedPreferencesProvider, so each call asks
    // TemplateModule again.
    private SharedPreferences namedSharedPreferences() {
        return TemplateModule_ProvideSharedPreferencesFactory.provideSharedPreferences(templateModule, provideContextProvider.get());
    }

    private PrintServiceApi printServiceApi() {
        // Unscoped, so each call asks the module for a new PrintServiceApi.
        return LabelModule_ProvidePrintServiceApiFactory.providePrintServiceApi(labelModule, provideContextProvider.get());
    }

    private SettingsRepository settingsRepository() {
        // The repository is new per call, but it receives the same scoped PrinterConfiguration
        // flow that the label printer repository was given in initialize.
        return TemplateModule_ProvideSettingsRepositoryFactory.provideSettingsRepository(templateModule, namedSharedPreferences(), printServiceApi(), provideSettingConfigurationProvider.get());
    }

    private ForegroundInteractor foregroundInteractor() {
        // The network-state flow is the scoped instance that is also passed to the network state
        // observer, so this interactor and the observer hold the same MutableStateFlow object; the
        // settings repository is built fresh for each service injection.
        return ForegroundModule_ProvideForegroundInteractorFactory.provideForegroundInteractor(foregroundModule, signalrLabelRepositoryProvider.get(), provideLabelPrinterRepositoryProvider.get(), provideDeviceRegistrationRepositoryProvider.get(), provideTemplateRepositoryProvider.get(), settingsRepository(), provideNetworkStateProvider.get());
    }

    private MainInteractor mainInteractor() {
        // Built with its constructor rather than a module factory; only the device registration
        // repository is shared.
        return new MainInteractor(provideDeviceRegistrationRepositoryProvider.get());
    }

    private MainPresenter mainPresenter() {
        return new MainPresenter(mainInteractor());
    }

    private SettingsScreen.Presenter presenter2() {
        // The presenter is new per fragment, but the interactor provider is scoped, so every
        // settings fragment works with one interactor.
        return TemplateModule_ProvidePresenterFactory.providePresenter(templateModule, provideInteractorProvider.get());
    }

    // The order matters: each create call receives the Provider field as it stands at that moment.
    // Moving a line below one of its users would pass null; for example, the connection provider
    // needs providePrefsProvider, which is assigned one line earlier.
    private void initialize(final AppModule appModuleParam, final BaseModule baseModuleParam,
            final NetworkModule networkModuleParam, final LabelModule labelModuleParam,
            final ForegroundModule foregroundModuleParam, final TemplateModule templateModuleParam) {
        // The context is scoped, so every factory that depends on it receives the same Context
        // object.
        this.provideContextProvider = DoubleCheck.provider(AppModule_ProvideContextFactory.create(appModuleParam));
        // Unscoped: each get asks BaseModule for the preferences again.
        this.providePrefsProvider = BaseModule_ProvidePrefsFactory.create(baseModuleParam, provideContextProvider);
        this.provideConnectionProvider = DoubleCheck.provider(NetworkModule_ProvideConnectionProviderFactory.create(networkModuleParam, providePrefsProvider));
        this.provideHostProvider = DoubleCheck.provider(NetworkModule_ProvideHostProviderFactory.create(networkModuleParam, provideConnectionProvider));
        // The OkHttp client is scoped, while the Retrofit provider on the next line is not, so
        // each Retrofit request builds a new Retrofit around this one client.
        this.okhttpClientProvider = DoubleCheck.provider(NetworkModule_OkhttpClientFactory.create(networkModuleParam, providePrefsProvider, provideHostProvider));
        this.providesRetrofitProvider = NetworkModule_ProvidesRetrofitFactory.create(networkModuleParam, okhttpClientProvider, provideConnectionProvider);
        // The template service is unscoped and is consumed only by the scoped template repository.
        this.provideTemplateServiceProvider = TemplateModule_ProvideTemplateServiceFactory.create(templateModuleParam, providesRetrofitProvider);
        this.providesRealmConfigProvider = DoubleCheck.provider(BaseModule_ProvidesRealmConfigFactory.create(baseModuleParam));
        this.provideTemplateRepositoryProvider = DoubleCheck.provider(TemplateModule_ProvideTemplateRepositoryFactory.create(templateModuleParam, provideTemplateServiceProvider, providesRealmConfigProvider, provideContextProvider));
        this.providePrintServiceApiProvider = LabelModule_ProvidePrintServiceApiFactory.create(labelModuleParam, provideContextProvider);
        // One shared MutableSharedFlow of LabelTask, handed to both the label printer repository
        // and the SignalR label repository, which links the two.
        this.provideLabelBridgeProvider = DoubleCheck.provider(LabelModule_ProvideLabelBridgeFactory.create(labelModuleParam));
        this.provideSharedPreferencesProvider = TemplateModule_ProvideSharedPreferencesFactory.create(templateModuleParam, provideContextProvider);
        // The PrinterConfiguration flow is scoped even though the TemplateModule preferences it
        // reads from are unscoped.
        this.provideSettingConfigurationProvider = DoubleCheck.provider(TemplateModule_ProvideSettingConfigurationFactory.create(templateModuleParam, provideSharedPreferencesProvider));
        // The label printer repository draws on four earlier providers, so all of them must be
        // assigned before this line.
        this.provideLabelPrinterRepositoryProvider = DoubleCheck.provider(LabelModule_ProvideLabelPrinterRepositoryFactory.create(labelModuleParam, providePrintServiceApiProvider, provideTemplateRepositoryProvider, provideLabelBridgeProvider, provideSettingConfigurationProvider));
        this.provideTaskStatusStorageProvider = LabelModule_ProvideTaskStatusStorageFactory.create(labelModuleParam);
        // The task status storage and SignalR service above are unscoped; their only consumer is
        // the scoped SignalR repository.
        this.signalrLabelServiceProvider = SignalrLabelService_Factory.create(provideConnectionProvider);
        this.signalrLabelRepositoryProvider = DoubleCheck.provider(SignalrLabelRepository_Factory.create(provideTaskStatusStorageProvider, signalrLabelServiceProvider, provideLabelBridgeProvider));
        this.provideHttpAuthenticationServiceProvider = DoubleCheck.provider(NetworkModule_ProvideHttpAuthenticationServiceFactory.create(networkModuleParam, provideConnectionProvider));
        // Device registration depends on the scoped connection provider and on the authentication
        // service created on the line above.
        this.provideDeviceRegistrationRepositoryProvider = DoubleCheck.provider(LabelModule_ProvideDeviceRegistrationRepositoryFactory.create(labelModuleParam, provideConnectionProvider, provideHttpAuthenticationServiceProvider));
        this.provideNetworkStateProvider = DoubleCheck.provider(ForegroundModule_ProvideNetworkStateFactory.create(foregroundModuleParam));
        this.provideNetworkStateObserverProvider = DoubleCheck.provider(ForegroundModule_ProvideNetworkStateObserverFactory.create(foregroundModuleParam, provideContextProvider, provideNetworkStateProvider));
        // Unscoped and used only by the interactor provider below; settingsRepository() builds its
        // own instances separately from this provider.
        this.provideSettingsRepositoryProvider = TemplateModule_ProvideSettingsRepositoryFactory.create(templateModuleParam, provideSharedPreferencesProvider, providePrintServiceApiProvider, provideSettingConfigurationProvider);
        // The app instance id is scoped and derived from BaseModule's preferences, not from
        // TemplateModule's.
        this.provideAppInstanceIdProvider = DoubleCheck.provider(BaseModule_ProvideAppInstanceIdProviderFactory.create(baseModuleParam, providePrefsProvider));
        // Created last because it needs the template, settings, label printer and app instance id
        // providers assigned above.
        this.provideInteractorProvider = DoubleCheck.provider(TemplateModule_ProvideInteractorFactory.create(templateModuleParam, provideTemplateRepositoryProvider, provideSettingsRepositoryProvider, provideLabelPrinterRepositoryProvider, provideAppInstanceIdProvider));
    }

    @Override
    public void inject(DashboardFragment fragment) {
        injectDashboardFragment(fragment);
    }

    @Override
    public void inject(ForegroundPrinterService service) {
        injectForegroundPrinterService(service);
    }

    @Override
    public void inject(MainActivity2 activity) {
        injectMainActivity2(activity);
    }

    @Override
    public void inject(SettingsFragment fragment) {
        injectSettingsFragment(fragment);
    }

    @Override
    public void inject(HttpLoggingProvider httpLoggingProvider) {
        injectHttpLoggingProvider(httpLoggingProvider);
    }

    // Each injection builds a new presenter and interactor pair through presenter(), as traced in
    // the comments above.
    private DashboardFragment injectDashboardFragment(DashboardFragment instance) {
        DashboardFragment_MembersInjector.injectPresenter(instance, presenter());
        return instance;
    }

    private ForegroundPrinterService injectForegroundPrinterService(
            ForegroundPrinterService instance) {
        // The interactor is injected first and the scoped network state observer second; both wrap
        // the same network-state flow.
        ForegroundPrinterService_MembersInjector.injectInteractor(instance, foregroundInteractor());
        ForegroundPrinterService_MembersInjector.injectNetworkStateObserver(instance, provideNetworkStateObserverProvider.get());
        return instance;
    }

    private MainActivity2 injectMainActivity2(MainActivity2 instance) {
        MainActivity2_MembersInjector.injectPresenter(instance, mainPresenter());
        return instance;
    }

    private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
        SettingsFragment_MembersInjector.injectPresenter(instance, presenter2());
        return instance;
    }

    private HttpLoggingProvider injectHttpLoggingProvider(HttpLoggingProvider instance) {
        // The logging provider receives the same scoped connection provider and app instance id as
        // the rest of the graph.
        HttpLoggingProvider_MembersInjector.injectConnectionProvider(instance, provideConnectionProvider.get());
        HttpLoggingProvider_MembersInjector.injectAppInstanceIdProvider(instance, provideAppInstanceIdProvider.get());
        return instance;
    }

    // Every setter passes its module through Preconditions.checkNotNull, so a null module throws
    // at once instead of silently falling back to a default.
    public static final class Builder {
        private AppModule appModule;

        private BaseModule baseModule;

        private NetworkModule networkModule;

        private LabelModule labelModule;

        private ForegroundModule foregroundModule;

        private TemplateModule templateModule;

        private Builder() {
        }

        public Builder appModule(AppModule module) {
            this.appModule = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder baseModule(BaseModule module) {
            this.baseModule = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder networkModule(NetworkModule module) {
            this.networkModule = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder labelModule(LabelModule module) {
            this.labelModule = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder foregroundModule(ForegroundModule module) {
            this.foregroundModule = Preconditions.checkNotNull(module);
            return this;
        }

        public Builder templateModule(TemplateModule module) {
            this.templateModule = Preconditions.checkNotNull(module);
            return this;
        }

        /**
         * checkBuilderRequirement throws if appModule was never set, because no default exists for
         * it. Calling build twice gives two components with separate scoped instances that share
         * these same module objects.
         */
        public AppComponent build() {
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            if (baseModule == null) {
                this.baseModule = new BaseModule();
            }
            if (networkModule == null) {
                this.networkModule = new NetworkModule();
            }
            if (labelModule == null) {
                this.labelModule = new LabelModule();
            }
            if (foregroundModule == null) {
                this.foregroundModule = new ForegroundModule();
            }
            if (templateModule == null) {
                this.templateModule = new TemplateModule();
            }
            return new DaggerAppComponent(appModule, baseModule, networkModule, labelModule, foregroundModule, templateModule);
        }
    }
}
