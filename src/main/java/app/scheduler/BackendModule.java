/*
 * Creates a Backend from a Config by delegating to Backend.create.
 */
package app.scheduler;

import config.Config;
import scheduling.Backend;

public abstract class BackendModule {

  static Backend providesBackend(Config config) {
    return Backend.create(config);
  }
}
