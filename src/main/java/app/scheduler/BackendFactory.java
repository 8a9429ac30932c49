/*
 * Injection factory for a Backend: get takes a Config from the provider and hands it to
 * BackendModule, and Checks.checkNotNull throws with the @Provides message if the result is null.
 */
package app.scheduler;

import config.Config;
import inject.Checks;
import inject.Factory;
import provider.Provider;
import scheduling.Backend;

public final class BackendFactory implements Factory {

  private final Provider provider;

  public BackendFactory(Provider provider) {
    this.provider = provider;
  }

  public static BackendFactory create(Provider provider) {
    return new BackendFactory(provider);
  }

  public static Backend providesBackend(Config config) {
    return (Backend) Checks.checkNotNull(BackendModule.providesBackend(config),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Backend get() {
    // A provider that yields anything other than a Config fails in this cast with
    // ClassCastException.
    return providesBackend((Config) provider.get());
  }
}
