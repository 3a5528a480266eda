/*
 * Abstract base for callbacks that react to one argument-free event.
 */
package cast.session;

public abstract class CallbackBase {

    public abstract void onEvent();
}
