/*
 * Binds an AfterCallViewModel to the after-call dialog. It holds the dialog's views and watches
 * the view model's four observable fields; when any field changes or a new view model is set, it
 * marks itself dirty and schedules a rebind. executeBindings then copies name, phone and country
 * into the text views, loads the photo and points the four buttons at the view model's click
 * handlers.
 */
package com.dravivio.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dravivio.BR;
import com.dravivio.R;
import com.dravivio.ui.call_dialog.AfterCallViewModel;
import com.squareup.picasso.Picasso;

/** Hand-kept binding of layout activity_after_call_dialog (what the data-binding compiler would generate). */
public class ActivityAfterCallDialogBinding extends ViewDataBinding {
  public final ImageView afterCallDialogImageView;
  public final TextView afterCallDialogFNameTxt;
  public final TextView afterCallDialogPhoneTxt;
  public final TextView afterCallDialogCountryTxt;
  public final ImageButton afterCallDialogCallBtn;
  public final ImageButton afterCallDialogSaveBtn;
  public final ImageButton afterCallDialogBlockBtn;
  public final ImageButton afterCallDialogCloseBtn;
  public final FrameLayout afterCallDialogAdLayout;
  private AfterCallViewModel mViewModel;
  private boolean mDirty = true;

  public ActivityAfterCallDialogBinding(DataBindingComponent component, View root) {
    // 4 is the number of observed fields, matching registration slots 0 to 3 in executeBindings.
    super(component, root, 4);
    afterCallDialogImageView = root.findViewById(R.id.afterCallDialogImageView);
    afterCallDialogFNameTxt = root.findViewById(R.id.afterCallDialogFNameTxt);
    afterCallDialogPhoneTxt = root.findViewById(R.id.afterCallDialogPhoneTxt);
    afterCallDialogCountryTxt = root.findViewById(R.id.afterCallDialogCountryTxt);
    afterCallDialogCallBtn = root.findViewById(R.id.afterCallDialogCallBtn);
    afterCallDialogSaveBtn = root.findViewById(R.id.afterCallDialogSaveBtn);
    afterCallDialogBlockBtn = root.findViewById(R.id.afterCallDialogBlockBtn);
    afterCallDialogCloseBtn = root.findViewById(R.id.afterCallDialogCloseBtn);
    afterCallDialogAdLayout = root.findViewById(R.id.afterCallDialogAdLayout);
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
    // Only the viewModel variable is accepted; any other id returns false, so the caller knows it
    // was not bound.
    if (variableId != BR.viewModel) return false;
    setViewModel((AfterCallViewModel) variable);
    return true;
  }

  public void setViewModel(AfterCallViewModel viewModel) {
    mViewModel = viewModel;
    invalidateAll();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // A change in any watched field marks the binding dirty, and returning true asks for a rebind.
    synchronized (this) { mDirty = true; }
    return true;
  }

  @Override
  protected void executeBindings() {
    // The flag is cleared before the fields are read, so a change that arrives during binding sets
    // it again and is not lost.
    synchronized (this) { mDirty = false; }
    AfterCallViewModel vm = mViewModel;
    // Registration runs before the null check, so with no view model all four slots get null,
    // which drops the listeners left on a previous view model.
    updateRegistration(0, vm == null ? null : vm.getName());
    updateRegistration(1, vm == null ? null : vm.getPhone());
    updateRegistration(2, vm == null ? null : vm.getCountry());
    updateRegistration(3, vm == null ? null : vm.getPhoto());
    if (vm == null) return;
    afterCallDialogFNameTxt.setText(vm.getName().get());
    afterCallDialogPhoneTxt.setText(vm.getPhone().get());
    afterCallDialogCountryTxt.setText(vm.getCountry().get());
    loadPhoto(afterCallDialogImageView, vm.getPhoto().get());
    // The listeners are set again on each rebind and capture the view model bound at that time.
    afterCallDialogCallBtn.setOnClickListener(v -> vm.onCallClick());
    afterCallDialogSaveBtn.setOnClickListener(v -> vm.onSaveClick());
    afterCallDialogBlockBtn.setOnClickListener(v -> vm.onBlockClick());
    afterCallDialogCloseBtn.setOnClickListener(v -> vm.onCloseClick());
  }

  /** The caller's photo (a URI or URL); the placeholder while there is none. */
  static void loadPhoto(ImageView view, String photo) {
    // Null or empty skips Picasso and shows the placeholder; otherwise the same drawable stands in
    // while the photo loads and when loading fails.
    if (photo == null || photo.isEmpty()) view.setImageResource(R.drawable.ic_caller_photo);
    else Picasso.with(view.getContext()).load(photo).placeholder(R.drawable.ic_caller_photo)
        .error(R.drawable.ic_caller_photo).into(view);
  }
}
