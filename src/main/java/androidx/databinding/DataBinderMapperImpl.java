/*
 * Resolves the app's data-binding layouts to their binding classes and gives names to the binding
 * variables it knows. The single-view lookup compares the layout id with each known layout in turn
 * and builds the matching binding from the component and root view. Unmatched ids, multi-view
 * roots and tag lookups all resolve to nothing.
 */
package androidx.databinding;

import android.view.View;

import com.dravivio.BR;
import com.dravivio.R;
import com.dravivio.databinding.ActivityCallBlockBinding;
import com.dravivio.databinding.ActivityAfterCallDialogBinding;
import com.dravivio.databinding.ActivityCallHistoryBinding;
import com.dravivio.databinding.ActivityRegistrationBinding;
import com.dravivio.databinding.LayoutCallerIdBinding;
import com.dravivio.databinding.ActivitySearchResultBinding;

/** Maps the app's bound layouts to their binding classes (hand-kept in the generated form). */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.activity_registration) return new ActivityRegistrationBinding(component, view);
    if (layoutId == R.layout.activity_call_block) return new ActivityCallBlockBinding(component, view);
    if (layoutId == R.layout.activity_after_call_dialog) return new ActivityAfterCallDialogBinding(component, view);
    if (layoutId == R.layout.layout_caller_id) return new LayoutCallerIdBinding(component, view);
    if (layoutId == R.layout.activity_call_history) return new ActivityCallHistoryBinding(component, view);
    if (layoutId == R.layout.activity_search_result) return new ActivitySearchResultBinding(component, view);
    // Null means this mapper has no binding for the layout.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Zero for every tag, so no layout is found by tag here.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only viewModel and _all get a name; any other id gives null.
    return localId == BR.viewModel ? "viewModel" : localId == BR._all ? "_all" : null;
  }
}
