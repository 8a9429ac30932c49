/*
 * Holds the executor, clock, work scheduler, event store and guard that TransportRuntimeFactory
 * hands it, each kept in a final field, so an instance keeps the same five collaborators for its
 * whole life.
 */
package app.scheduler;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import events.EventStore;
import scheduling.WorkScheduler;
import sync.Guard;
import timing.Clock;
import transport.TransportRuntime;

public class SchedulingRuntime implements Scheduler {

  /**
   * The logger is named after TransportRuntime, so its records go under that class's logger name.
   */
  private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());

  private final Clock clock;
  private final Executor executor;
  private final WorkScheduler scheduler;
  private final EventStore eventStore;
  private final Guard guard;

  public SchedulingRuntime(Executor executor, Clock clock, WorkScheduler scheduler,
      EventStore eventStore, Guard guard) {
    this.executor = executor;
    this.clock = clock;
    this.scheduler = scheduler;
    this.eventStore = eventStore;
    this.guard = guard;
  }
}
