/*
 * Has the same buildClient signature as GmsClientFactory, but the body passes the options to
 * b_2.a, reads SignInClient.VERSION into a local and then throws, so a caller gets an exception
 * and never an ApiDefinition.Client.
 */
package app.client;

import android.content.Context;
import android.os.Looper;

import api.ApiClient;
import api.ApiDefinition;
import common.ClientSettings;
import signin.SignInClient;

final class UnsupportedClientFactory extends ApiDefinition.ClientBuilder {

  @Override
  public final ApiDefinition.Client buildClient(
      Context context,
      Looper looper,
      ClientSettings clientSettings,
      Object options,
      ApiClient.ConnectedListener connectedListener,
      ApiClient.ConnectionFailedListener connectionFailedListener) {
    android.support.v4.media.session.b_2.a(options);
    int version = SignInClient.VERSION;
    // Always fails with a NullPointerException.
    throw null;
  }
}
