/*
 * Picks which package to read resources from and fetches string resources by name, turning each
 * lookup miss into a null return rather than an exception.
 */
package app.resources;

import android.content.Context;
import android.content.res.Resources;

import res.LibraryStrings;

public abstract class ResourceHelper {

  // Package that owns the library's resources, or the app's own package when they are missing.
  public static String resolvePackageName(Context context) {
    String packageName;
    try {
      packageName = context.getResources()
          .getResourcePackageName(LibraryStrings.packageMarker);
    } catch (Resources.NotFoundException ignored) {
      packageName = context.getPackageName();
    }

    return packageName;
  }

  public static final String getStringByName(String resourceName, Resources resources,
      String packageName) {
    // getIdentifier returns 0 when the package has no string of that name, so 0 means absent; a
    // found id can still throw NotFoundException in getString, and that is also mapped to null.
    int id = resources.getIdentifier(resourceName, "string", packageName);
    if (id != 0) {
      try {
        return resources.getString(id);
      } catch (Resources.NotFoundException ignored) {
        return null;
      }
    } else {
      return null;
    }
  }
}
