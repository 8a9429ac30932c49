package app.client;

import api.ApiDefinition;
import common.ObjectHelper;

/**
 * Immutable sign-in options value whose constructor stores fixed defaults (false flags, null
 * strings, null timeouts) whatever it is passed.
 */
public final class SignInOptions implements ApiDefinition.Options {

  /**
   * Shared instance built through that constructor, with a null marker argument because the
   * constructor never reads it.
   */
  public static final SignInOptions DEFAULT = new SignInOptions(false, false, null, false, null, null, false, null, null, null);
  private final boolean saveDefaultAccount;
  private final boolean forceRefreshToken;
  private final String accountName;
  private final boolean waitForAccessToken;
  private final boolean includeEmail;
  private final String serverClientId;
  private final String hostedDomain;
  private final Long requestTimeoutMillis;
  private final Long retryDelayMillis;

  // The arguments are ignored; every instance holds the default values.
  SignInOptions(boolean saveDefaultAccount, boolean forceRefreshToken, String accountName, boolean waitForAccessToken, String serverClientId, String hostedDomain, boolean includeEmail, Long requestTimeoutMillis, Long retryDelayMillis, SignInOptionsMarker unused) {
    this.saveDefaultAccount = false;
    this.forceRefreshToken = false;
    this.accountName = null;
    this.waitForAccessToken = false;
    this.includeEmail = false;
    this.serverClientId = null;
    this.hostedDomain = null;
    this.requestTimeoutMillis = null;
    this.retryDelayMillis = null;
  }

  /** {@inheritDoc} */
  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof SignInOptions)) {
      return false;
    }
    // Only constants are compared and no field is read, so this result is the same for every pair
    // of distinct SignInOptions instances.
    return ObjectHelper.equal(null, null) && ObjectHelper.equal(null, null) && ObjectHelper.equal(null, null) && ObjectHelper.equal(null, null) && ObjectHelper.equal(null, null);
  }

  /** {@inheritDoc} */
  @Override
  public final int hashCode() {
    // The array is a constant, not the fields, so every instance hashes alike, which keeps
    // hashCode consistent with equals.
    return ObjectHelper.hash(new Object[]{Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null});
  }

}
