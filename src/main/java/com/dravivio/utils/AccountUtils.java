package com.dravivio.utils;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.dravivio.application.App;

public class AccountUtils {

    /**
     * Retrieve the first Google account registered on the device
     *
     * @param accMgr {@link AccountManager}
     * @return {@link Account} with account details, or null if there is none
     */
    private static Account getGoogleAccount(final AccountManager accMgr) {

        // Only the first account of type "com.google" is used; which one comes first is up to
        // AccountManager.
        final Account[] accounts = accMgr.getAccountsByType("com.google");

        return (accounts.length > 0) ? accounts[0] : null;

    }

    public static String getAccountName() {

        final AccountManager accountManager = AccountManager.get(App.getContext());
        final Account account = AccountUtils.getGoogleAccount(accountManager);

        // "NA" is returned when no Google account is found, so callers never receive null.
        String accountName = "NA";
        if (account != null) {
            accountName = account.name;
        }

        return accountName;

    }

}
