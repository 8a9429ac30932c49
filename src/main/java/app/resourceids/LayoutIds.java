/*
 * Two fixed layout resource ids kept as compile-time int constants.
 */
package app.resourceids;

public abstract class LayoutIds {

  public static final int firstResId = 2131493045;
  public static final int secondResId = 2131493052;
}
