// Stand-in for the sign-in SDK's com.digits.sdk.android.models.Invites (no registry serves the
// SDK): the invites the signed-in user sent earlier, as the invites API answers them.
package com.digits.sdk.android.models;

import java.util.List;

public class Invites {
    public List<Invite> invites;
}
