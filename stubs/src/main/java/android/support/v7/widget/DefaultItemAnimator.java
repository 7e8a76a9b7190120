// Stands in for the support library's DefaultItemAnimator; items are not animated.
package android.support.v7.widget;

/**
 * Empty; the library's version animates item changes.
 */
public class DefaultItemAnimator {
}
