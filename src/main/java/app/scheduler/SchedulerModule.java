/*
 * Builds the WorkScheduler as a DefaultWorkScheduler wired to the given context, event store and
 * backend; SchedulerFactory calls it and null-checks the result.
 */
package app.scheduler;

import android.content.Context;

import config.Config;
import events.EventStore;
import scheduling.Backend;
import scheduling.DefaultWorkScheduler;
import scheduling.WorkScheduler;

public abstract class SchedulerModule {

  static WorkScheduler provideScheduler(Context context, EventStore eventStore,
      Backend backend, Config config) {
    return new DefaultWorkScheduler(context, eventStore, backend);
  }
}
