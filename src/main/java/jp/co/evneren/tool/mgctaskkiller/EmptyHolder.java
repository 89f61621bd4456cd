/*
 * Declares a public final class with no fields or methods, so nothing can subclass it.
 */
package jp.co.evneren.tool.mgctaskkiller;

public final class EmptyHolder {
}
