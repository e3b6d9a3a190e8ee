// Stand-in for the data-binding runtime's DataBindingComponent (androidx.databinding): the app's
// bindings use static adapters only, so the component has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
