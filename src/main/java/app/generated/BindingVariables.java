package app.generated;

/**
 * Ids of the binding variables; _all (0) is what a LiveData slot reports when its whole value changed.
 */
public final class BindingVariables {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
