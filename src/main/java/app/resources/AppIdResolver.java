/*
 * Looks up the google_app_id string resource, falling back to ResourceHelper's package when
 * packageName is null or empty; it returns null when that package defines no such string.
 */
package app.resources;

import android.content.Context;
import android.text.TextUtils;

import common.Validation;

public abstract class AppIdResolver {

  public static String resolveGoogleAppId(Context context, String apiKey, String packageName) {
    Validation.checkNotNull(context);
    return ResourceHelper.getStringByName("google_app_id", context.getResources(),
        TextUtils.isEmpty(packageName) ?
            ResourceHelper.resolvePackageName(context) :
            packageName);
  }
}
