/*
 * Mutable holder for a single long position that callers read and overwrite.
 */
package app.media.extractor;

public final class PositionHolder {
  public long position;
}
