/*
 * Builds the sign-in client for this API: buildClient casts the options to SignInOptions, then
 * creates a SignInClient from the given context, looper, settings and both listeners, with the
 * client's options derived from clientSettings through SignInClient.createOptions.
 */
package app.client;

import android.content.Context;
import android.os.Looper;

import api.ApiClient;
import api.ApiDefinition;
import common.ClientSettings;
import signin.SignInClient;

final class GmsClientFactory extends ApiDefinition.ClientBuilder {

  @Override
  public final ApiDefinition.Client buildClient(
      Context context,
      Looper looper,
      ClientSettings clientSettings,
      Object options,
      ApiClient.ConnectedListener connectedListener,
      ApiClient.ConnectionFailedListener connectionFailedListener) {
    // A non-null options object of any other type fails here with ClassCastException before any
    // client is built.
    SignInOptions signInOptions = (SignInOptions) options;
    return new SignInClient(
        context, looper, true, clientSettings,
        SignInClient.createOptions(clientSettings),
        connectedListener, connectionFailedListener);
  }
}
