/*
 * Declares a class with no state whose only constructor takes no arguments and does nothing.
 */
package i6

class ConstructorHolder {
    constructor() {}
}
