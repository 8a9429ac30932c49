/*
 * Callback contract for storing a single int, reporting success as a boolean.
 */
package app.resourceids;

public interface IntPersistence {

  boolean persistInt(int value);
}
