/*
 * Injection factory for SchedulingRuntime: it holds five providers, and each get call asks each
 * provider once, casts the values to Executor, Clock, WorkScheduler, EventStore and Guard, and
 * passes them to the SchedulingRuntime constructor through newInstance. Unlike the scheduler and
 * backend factories, it builds the object directly and has no null check.
 */
package app.scheduler;

import java.util.concurrent.Executor;

import events.EventStore;
import inject.Factory;
import provider.Provider;
import scheduling.WorkScheduler;
import sync.Guard;
import timing.Clock;

public final class TransportRuntimeFactory implements Factory {

  private final Provider executorProvider;
  private final Provider clockProvider;
  private final Provider schedulerProvider;
  private final Provider eventStoreProvider;
  private final Provider guardProvider;

  public TransportRuntimeFactory(Provider executorProvider, Provider clockProvider,
      Provider schedulerProvider, Provider eventStoreProvider,
      Provider guardProvider) {
    this.executorProvider = executorProvider;
    this.clockProvider = clockProvider;
    this.schedulerProvider = schedulerProvider;
    this.eventStoreProvider = eventStoreProvider;
    this.guardProvider = guardProvider;
  }

  public static TransportRuntimeFactory create(Provider executorProvider,
      Provider clockProvider,
      Provider schedulerProvider,
      Provider eventStoreProvider,
      Provider guardProvider) {
    return new TransportRuntimeFactory(executorProvider, clockProvider, schedulerProvider,
        eventStoreProvider, guardProvider);
  }

  /**
   * Static entry point for callers that already hold all five values; arguments go to the
   * constructor unchanged and in the same order.
   */
  public static SchedulingRuntime newInstance(Executor executor,
      Clock clock,
      WorkScheduler scheduler,
      EventStore eventStore,
      Guard guard) {
    return new SchedulingRuntime(executor, clock, scheduler, eventStore, guard);
  }

  @Override
  public SchedulingRuntime get() {
    // Providers must be supplied in constructor order, because a swapped pair fails in these casts
    // with ClassCastException.
    return newInstance((Executor) executorProvider.get(), (Clock) clockProvider.get(),
        (WorkScheduler) schedulerProvider.get(),
        (EventStore) eventStoreProvider.get(), (Guard) guardProvider.get());
  }
}
