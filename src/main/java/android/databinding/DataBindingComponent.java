package android.databinding;

/**
 * What the data binding compiler generates per app: a getter for each class holding instance binding
 * adapters. The app's adapters are all static, so it has none.
 */
public interface DataBindingComponent {
}
