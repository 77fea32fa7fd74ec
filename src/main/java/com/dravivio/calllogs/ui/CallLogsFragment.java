/*
 * Shows the device call log as a list with four type tabs and a search box. The presenter reads
 * the log and pushes items through setItems, addItem, appendItems and prependItems. Each of these
 * goes through add, which keeps only the chosen tab's type, records the newest call time seen, and
 * redraws through the search filter. A tab click sets that type first and then asks the presenter
 * for the matching list; lifecycle calls are passed on to the presenter.
 */
package com.dravivio.calllogs.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravivio.R;
import com.dravivio.calllogs.adapter.CallLogAdapter;
import com.dravivio.calllogs.model.CallLogItem;
import com.dravivio.calllogs.reader.CallLogPresenterImpl;
import com.dravivio.calllogs.view.CallLogsView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The call-log tab of HomeActivity. CallLogPresenterImpl reads the call log and hands the lists over;
 * the four buttons pick the list (all, incoming, outgoing, missed) and the search box filters it.
 */
public class CallLogsFragment extends Fragment implements CallLogsView {

    /**
     * Tab value meaning no type filter; the CallLog.Calls type constants used by the other tabs
     * are all non-zero.
     */
    private static final int ALL = 0;

    /** The adapter's source list: what the chosen tab shows before the search filter. */
    private final List<CallLogItem> items = new ArrayList<>();
    private CallLogPresenterImpl presenter;
    private CallLogAdapter adapter;
    private View permissionPrompt;
    private View dataLayout;
    private EditText searchView;
    private final List<View> tabs = new ArrayList<>();
    /** The call type the chosen tab shows, or ALL. */
    private int shownType = ALL;
    /**
     * Newest call time in ms seen in any item handed to add, including items the tab filtered out;
     * starts at 0.
     */
    private long lastDate;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_call_logs, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // add checks searchView for null because the presenter and adapter exist before the search
        // field is assigned.
        presenter = new CallLogPresenterImpl(this, this);
        adapter = new CallLogAdapter(requireActivity(), items, presenter, this);
        RecyclerView list = view.findViewById(R.id.listCallLogs);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        permissionPrompt = view.findViewById(R.id.layoutPermissionPrompt);
        dataLayout = view.findViewById(R.id.layoutCallLogs);
        view.findViewById(R.id.btnGrantPermissions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.hasPermission();
            }
        });

        addTab(view, R.id.btnAllCalls, ALL);
        addTab(view, R.id.btnIncomingCalls, CallLog.Calls.INCOMING_TYPE);
        addTab(view, R.id.btnOutgoingCalls, CallLog.Calls.OUTGOING_TYPE);
        addTab(view, R.id.btnMissedCalls, CallLog.Calls.MISSED_TYPE);
        // The first tab added is the all-calls one, selected to match the initial shownType.
        tabs.get(0).setSelected(true);

        searchView = view.findViewById(R.id.searchCallLogs);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.getFilter().filter(s);
            }
        });
    }

    private void addTab(View root, int id, final int type) {
        final View tab = root.findViewById(id);
        tabs.add(tab);
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one tab is marked selected: the one clicked.
                for (View other : tabs) {
                    other.setSelected(other == tab);
                }
                // Set before asking the presenter, so the items it then hands over are filtered by
                // the new type. Items already shown are not cleared here; they stay until setItems
                // replaces them.
                shownType = type;
                if (type == CallLog.Calls.INCOMING_TYPE) {
                    presenter.showIncomingCalls();
                } else if (type == CallLog.Calls.OUTGOING_TYPE) {
                    presenter.showOutgoingCalls();
                } else if (type == CallLog.Calls.MISSED_TYPE) {
                    presenter.showMissedCalls();
                } else {
                    presenter.showAllCalls();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        presenter.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The presenter is set only in onViewCreated, which may not have run if no view was ever
        // created.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Acts only on request code 222 with a non-empty result; an interrupted request yields
        // empty arrays.
        if (requestCode == 222 && grantResults.length > 0) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            // The log is loaded again through onResume only when every permission was granted.
            presenter.onResume();
        }
    }

    @Override
    public void showPermissionPrompt() {
        permissionPrompt.setVisibility(View.VISIBLE);
        dataLayout.setVisibility(View.GONE);
    }

    @Override
    public void showData() {
        permissionPrompt.setVisibility(View.GONE);
        dataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setItems(List<CallLogItem> newItems) {
        // Clearing first makes add insert into an empty list, so the new list replaces the old
        // one.
        items.clear();
        add(items.size(), newItems);
    }

    @Override
    public void addItem(CallLogItem item) {
        add(items.size(), Collections.singletonList(item));
    }

    @Override
    public void appendItems(List<CallLogItem> newItems) {
        add(items.size(), newItems);
    }

    @Override
    public void prependItems(List<CallLogItem> newItems) {
        add(0, newItems);
    }

    /** Puts the items of the shown type at index, then shows the list through the search filter. */
    private void add(int index, List<CallLogItem> newItems) {
        // Example: with the missed tab chosen and new items for an incoming call at time 500 and a
        // missed call at 300, lastDate rises to at least 500 while only the missed call is
        // inserted.
        List<CallLogItem> shown = new ArrayList<>();
        for (CallLogItem item : new ArrayList<>(newItems)) {
            lastDate = Math.max(lastDate, item.getDate());
            if (shownType == ALL || item.getCallType() == shownType) {
                shown.add(item);
            }
        }
        // addAll keeps the batch's order, so prepending puts the whole batch ahead of the current
        // items.
        items.addAll(index, shown);
        // Without search text the full list is redrawn; otherwise the filter runs again so the new
        // items are matched against the text.
        if (searchView == null || TextUtils.isEmpty(searchView.getText())) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.getFilter().filter(searchView.getText());
        }
    }

    @Override
    public long getLastDate() {
        // Set only by add; tab switches do not reset it.
        return lastDate;
    }

    @Override
    public void sortItems(List<CallLogItem> list) {
        presenter.sortByDate(list);
    }
}
