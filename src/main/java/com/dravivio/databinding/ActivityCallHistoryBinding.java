/*
 * Binds the call-history screen: the view model's observable call log is handed to the list's
 * adapter. executeBindings registers that observable as local field 0. A later change to it
 * reaches onFieldChange, which sets a dirty bit and returns true so a rebind is scheduled.
 * setViewModel and invalidateAll request a rebind directly, and each rebind reads the current log
 * rather than the dirty bits.
 */
package com.dravivio.databinding;

import android.view.View;

import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivio.BR;
import com.dravivio.R;
import com.dravivio.data.model.db.CallLogModel;
import com.dravivio.ui.call_detail.callhistory.CallHistoryAdapter;
import com.dravivio.ui.call_detail.callhistory.CallHistoryViewModel;

/** Binding of layout activity_call_history: the view model's call log goes to the list's adapter. */
public class ActivityCallHistoryBinding extends ViewDataBinding {
  public final RecyclerView listCallLogs;

  private CallHistoryViewModel mViewModel;

  private long mDirtyFlags = -1;

  public ActivityCallHistoryBinding(Object bindingComponent, View root) {
    // The 1 reserves one observed slot, the call log registered under id 0.
    super(bindingComponent, root, 1);
    this.listCallLogs = root.findViewById(R.id.listCallLogs);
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
      setViewModel((CallHistoryViewModel) variable);
      return true;
    }
    return false;
  }

  public void setViewModel(CallHistoryViewModel viewModel) {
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
    // With no view model, a null registration drops any earlier listener and the adapter gets
    // null.
    ObservableField<CallLogModel> callLog = mViewModel != null ? mViewModel.getCallLog() : null;
    updateRegistration(0, callLog);
    // If the list has no CallHistoryAdapter yet, the log is not passed on during this pass.
    if (listCallLogs.getAdapter() instanceof CallHistoryAdapter) {
      ((CallHistoryAdapter) listCallLogs.getAdapter()).setCallLog(callLog != null ? callLog.get() : null);
    }
  }
}
