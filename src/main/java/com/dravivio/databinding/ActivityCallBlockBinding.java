/*
 * Binds the call-block screen's layout: it finds the back button and the block list by id and
 * holds the screen's view model, but it pushes no value into any view. The dirty flags only track
 * whether a rebind is pending: invalidateAll and setViewModel set a bit and request a rebind, and
 * executeBindings clears the flags.
 */
package com.dravivio.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivio.BR;
import com.dravivio.R;
import com.dravivio.ui.block.CallBlockViewModel;

/** Binding of layout activity_call_block (hand-kept in the generated form; the layout binds no expression). */
public class ActivityCallBlockBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnBackSettings;

  @NonNull
  public final RecyclerView listCallBlock;

  @Nullable
  private CallBlockViewModel mViewModel;

  private long mDirtyFlags = -1;

  public ActivityCallBlockBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The 0 says this binding observes no fields, so no field change ever schedules a rebind.
    super(bindingComponent, root, 0);
    this.btnBackSettings = root.findViewById(R.id.btnBackSettings);
    this.listCallBlock = root.findViewById(R.id.listCallBlock);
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
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // Only the viewModel variable is known here; any other id returns false so the caller learns
    // the value was not applied.
    if (BR.viewModel == variableId) {
      setViewModel((CallBlockViewModel) variable);
      return true;
    }
    return false;
  }

  public void setViewModel(@Nullable CallBlockViewModel viewModel) {
    this.mViewModel = viewModel;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
