/*
 * Holds one fixed attribute resource id as a compile-time int constant.
 */
package app.resourceids;

public abstract class AttrIds {

  public static final int resId = 2130968837;
}
