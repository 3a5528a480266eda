package androidx.databinding;

import android.view.View;

/**
 * Stand-in for androidx.databinding's DataBinderMapper (the data-binding runtime is not served): creates the binding
 * of an inflated binding layout, or null when the layout has none.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
