/*
 * Injection factory for the WorkScheduler: it holds four providers, and each get call asks each
 * provider once, casts the values to Context, EventStore, Backend and Config, and passes them
 * through newInstance to SchedulerModule. newInstance rejects a null result through
 * Checks.checkNotNull.
 */
package app.scheduler;

import android.content.Context;

import config.Config;
import events.EventStore;
import inject.Checks;
import inject.Factory;
import provider.Provider;
import scheduling.Backend;
import scheduling.WorkScheduler;

public final class SchedulerFactory implements Factory {

  private final Provider contextProvider;
  private final Provider eventStoreProvider;
  private final Provider backendProvider;
  private final Provider configProvider;

  public SchedulerFactory(Provider contextProvider,
      Provider eventStoreProvider,
      Provider backendProvider, Provider configProvider) {
    this.contextProvider = contextProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.backendProvider = backendProvider;
    this.configProvider = configProvider;
  }

  public static SchedulerFactory create(Provider contextProvider,
      Provider eventStoreProvider,
      Provider backendProvider,
      Provider configProvider) {
    return new SchedulerFactory(
        contextProvider, eventStoreProvider, backendProvider, configProvider);
  }

  public static WorkScheduler newInstance(Context context, EventStore eventStore, Backend backend,
      Config config) {
    return (WorkScheduler) Checks.checkNotNull(
        SchedulerModule.provideScheduler(context, eventStore, backend, config),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public WorkScheduler get() {
    // The providers must be passed in constructor order, because swapping two of them makes these
    // casts fail with ClassCastException.
    return newInstance((Context) contextProvider.get(), (EventStore) eventStoreProvider.get(),
        (Backend) backendProvider.get(), (Config) configProvider.get());
  }
}
