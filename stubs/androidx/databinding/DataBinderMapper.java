// Stand-in for the data-binding runtime's DataBinderMapper (androidx.databinding): what the app's
// generated mapper implements, from a layout id to that layout's binding.
package androidx.databinding;

import android.view.View;

public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);
}
