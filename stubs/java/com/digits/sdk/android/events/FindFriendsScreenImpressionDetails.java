// Stand-in for the sign-in SDK's events.FindFriendsScreenImpressionDetails (no registry serves the
// SDK): the analytics payload of the invite screen being shown.
package com.digits.sdk.android.events;

public class FindFriendsScreenImpressionDetails {
    public final boolean isDigitsUser;

    public FindFriendsScreenImpressionDetails(boolean isDigitsUser) {
        this.isDigitsUser = isDigitsUser;
    }
}
