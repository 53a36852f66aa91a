package androidx.databinding;

/** The app's binding-adapter component; the data-binding compiler writes this per app (the app has no adapters). */
public interface DataBindingComponent {
}
