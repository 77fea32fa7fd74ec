// Stand-in for the sign-in SDK's com.digits.sdk.android.DigitsEventCollector (no registry serves
// the SDK): the SDK's analytics sink. It holds the events it is given and sends nothing.
package com.digits.sdk.android;

import com.digits.sdk.android.events.FindFriendsScreenImpressionDetails;
import com.digits.sdk.android.events.InviteClickedOnFindFriendScreenDetails;

import java.util.ArrayList;
import java.util.List;

public class DigitsEventCollector {
    final List<Object> events = new ArrayList<>();

    public void inviteClickedOnFindFriendScreen(InviteClickedOnFindFriendScreenDetails details) {
        events.add(details);
    }

    public void findFriendsScreenImpression(FindFriendsScreenImpressionDetails details) {
        events.add(details);
    }
}
