/*
 * One fixed string resource id kept as a compile-time int constant.
 */
package app.resourceids;

public abstract class StringIds {

  public static final int resId = 2131951917;
}
