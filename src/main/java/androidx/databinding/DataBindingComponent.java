package androidx.databinding;

/**
 * What the data binding build step generates for this app: the component that would carry
 * instance binding adapters. The app's adapters are all static, so it has no members.
 */
public interface DataBindingComponent {
}
