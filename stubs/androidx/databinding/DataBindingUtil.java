package androidx.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx.databinding's DataBindingUtil (the data-binding runtime is not served): inflates a binding
 * layout and creates its binding through the app's generated mapper, as a data-binding build ties this class to the
 * mapper it generates for the app.
 */
public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new app.generated.DataBinderMapperImpl();
    private static DataBindingComponent sDefaultComponent = null;

    /** The binding of the inflated layout [layoutId], or null when the layout has no binding. */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        if (attachToParent) {
            view = parent.getChildAt(parent.getChildCount() - 1);
        }
        return (T) sMapper.getDataBinder(sDefaultComponent, view, layoutId);
    }
}
