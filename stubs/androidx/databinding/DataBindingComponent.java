package androidx.databinding;

/**
 * Stand-in for androidx.databinding's DataBindingComponent (the data-binding runtime is not served): the component a
 * binding is created with. The app's binding adapters are static, so no component carries any.
 */
public interface DataBindingComponent {
}
