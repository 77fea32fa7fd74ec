// Stand-in for the sign-in SDK's events.InviteClickedOnFindFriendScreenDetails (no registry serves
// the SDK): the analytics payload of a tap on a row's invite button.
package com.digits.sdk.android.events;

public class InviteClickedOnFindFriendScreenDetails {
    public final boolean isDigitsUser;

    public InviteClickedOnFindFriendScreenDetails(boolean isDigitsUser) {
        this.isDigitsUser = isDigitsUser;
    }
}
