/*
 * Binds the registration screen: the register button's click goes to the view model's
 * onRegisterClick. setViewModel and invalidateAll set a dirty bit and request a rebind.
 * executeBindings takes and clears the bits under the lock, then sets the listener when either bit
 * is set.
 */
package com.dravivio.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravivio.BR;
import com.dravivio.R;
import com.dravivio.ui.register.RegisterViewModel;

/** Binding of layout activity_registration (hand-kept in the generated form). */
public class ActivityRegistrationBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRegister;

  @NonNull
  public final TextView termsCondition;

  @Nullable
  private RegisterViewModel mViewModel;

  private long mDirtyFlags = -1;

  public ActivityRegistrationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    super(bindingComponent, root, 0);
    this.btnRegister = root.findViewById(R.id.btnRegister);
    this.termsCondition = root.findViewById(R.id.termsCondition);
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
    if (BR.viewModel == variableId) {
      setViewModel((RegisterViewModel) variable);
      return true;
    }
    return false;
  }

  public void setViewModel(@Nullable RegisterViewModel viewModel) {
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
    long dirtyFlags;
    synchronized (this) {
      // Copying and clearing in one locked step means a bit set while the views are being bound
      // starts a new rebind instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    final RegisterViewModel viewModel = mViewModel;
    // The mask 0x3 covers both bits. After construction the flags are 0x2, and after setViewModel
    // they include 0x1, so either way the test is nonzero and the listener is set again.
    if ((dirtyFlags & 0x3L) != 0) {
      // A null view model removes the listener, so taps do nothing until a view model is set.
      btnRegister.setOnClickListener(viewModel == null ? null : v -> viewModel.onRegisterClick());
    }
  }
}
