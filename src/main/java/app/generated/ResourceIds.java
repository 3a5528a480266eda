package app.generated;

/**
 * View ids the bindings look views up by.
 */
public final class ResourceIds {
    public static final int lytImageFrame = com.renvolia.templateapp.R.id.lytImageFrame;
}
