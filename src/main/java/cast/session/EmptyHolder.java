/*
 * Package-private class with no fields or methods, so it carries no state.
 */
package cast.session;

class EmptyHolder {
}
