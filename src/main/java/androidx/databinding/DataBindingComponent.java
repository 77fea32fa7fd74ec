package androidx.databinding;

/** The app's binding component (hand-kept in the generated form; the app has no binding adapters). */
public interface DataBindingComponent {
}
