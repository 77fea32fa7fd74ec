/*
 * Binds the search-result screen: the view model's observable result list and its page number go
 * to the list's adapter. The result list is observed as local field 0, so a change to it calls
 * onFieldChange, which marks the binding dirty and returns true to schedule a rebind. Setting the
 * view model or invalidating requests a rebind directly, and each pass reads the current values.
 */
package com.dravivio.databinding;

import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import android.widget.ImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivio.BR;
import com.dravivio.R;
import com.dravivio.data.model.db.SearchModel;
import com.dravivio.ui.searchresult.SearchResultAdapter;
import com.dravivio.ui.searchresult.SearchResultViewModel;

import java.util.List;

/** Binding of layout activity_search_result: the view model's results go to the list's adapter. */
public class ActivitySearchResultBinding extends ViewDataBinding {
  public final ImageButton btnBackSettings;

  public final RecyclerView listSearchResultItems;

  private SearchResultViewModel mViewModel;

  private long mDirtyFlags = -1;

  public ActivitySearchResultBinding(Object bindingComponent, View root) {
    // The 1 is the number of observed fields; only the result list is observed.
    super(bindingComponent, root, 1);
    this.btnBackSettings = root.findViewById(R.id.btnBackSettings);
    this.listSearchResultItems = root.findViewById(R.id.listSearchResultItems);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (BR.viewModel == variableId) {
      setViewModel((SearchResultViewModel) variable);
      return true;
    }
    return false;
  }

  public void setViewModel(SearchResultViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.viewModel);
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    if (localFieldId == 0) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
    ObservableField<List<SearchModel>> results = mViewModel != null ? mViewModel.getSearchResults() : null;
    // Registering again on each pass moves the listener to the current view model's list, or drops
    // it when there is none.
    updateRegistration(0, results);
    // Without a view model the adapter gets null items and page 1. If the list's adapter is not a
    // SearchResultAdapter yet, nothing is passed on.
    if (listSearchResultItems.getAdapter() instanceof SearchResultAdapter) {
      ((SearchResultAdapter) listSearchResultItems.getAdapter())
          .setItems(results != null ? results.get() : null, mViewModel != null ? mViewModel.getPage() : 1);
    }
  }
}
