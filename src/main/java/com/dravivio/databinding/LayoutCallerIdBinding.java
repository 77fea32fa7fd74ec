/*
 * Binds the caller-id overlay: the view model's name, phone, country and photo fields fill the
 * text views and the image, and the close button calls onCloseClick. One dirty boolean takes the
 * place of flag bits. Setting the view model, invalidating, or a change in any of the four
 * observed fields sets it and leads to a rebind. Each rebind registers the four fields again under
 * ids 0 to 3, then copies all of them.
 */
package com.dravivio.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravivio.BR;
import com.dravivio.R;
import com.dravivio.ui.caller_id.CallerIdViewModel;

/** Hand-kept binding of layout layout_caller_id (what the data-binding compiler would generate). */
public class LayoutCallerIdBinding extends ViewDataBinding {
  public final ConstraintLayout rootView;
  public final ImageView callerImage;
  public final TextView callerName;
  public final TextView callerPhone;
  public final TextView callerCountry;
  public final ImageButton callerIdCloseBtn;
  private CallerIdViewModel mViewModel;
  private boolean mDirty = true;

  public LayoutCallerIdBinding(DataBindingComponent component, View root) {
    // The 4 slots match the four fields registered in executeBindings. The root view must be a
    // ConstraintLayout, or the cast below throws.
    super(component, root, 4);
    rootView = (ConstraintLayout) root;
    callerImage = root.findViewById(R.id.callerImage);
    callerName = root.findViewById(R.id.callerName);
    callerPhone = root.findViewById(R.id.callerPhone);
    callerCountry = root.findViewById(R.id.callerCountry);
    callerIdCloseBtn = root.findViewById(R.id.callerIdCloseBtn);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) { mDirty = true; }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) { return mDirty; }
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (variableId != BR.viewModel) return false;
    mViewModel = (CallerIdViewModel) variable;
    invalidateAll();
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Every field id counts, so a change in any one of the four redraws all of the views.
    synchronized (this) { mDirty = true; }
    return true;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) { mDirty = false; }
    CallerIdViewModel vm = mViewModel;
    updateRegistration(0, vm == null ? null : vm.getName());
    updateRegistration(1, vm == null ? null : vm.getPhone());
    updateRegistration(2, vm == null ? null : vm.getCountry());
    updateRegistration(3, vm == null ? null : vm.getPhoto());
    // The registrations above run first, so a null view model also drops the old listeners; the
    // views then keep their last values.
    if (vm == null) return;
    callerName.setText(vm.getName().get());
    callerPhone.setText(vm.getPhone().get());
    callerCountry.setText(vm.getCountry().get());
    ActivityAfterCallDialogBinding.loadPhoto(callerImage, vm.getPhoto().get());
    callerIdCloseBtn.setOnClickListener(v -> vm.onCloseClick());
  }
}
