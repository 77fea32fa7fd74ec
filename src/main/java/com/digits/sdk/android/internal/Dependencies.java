/*
 * Process-wide holder for the invites factory. The field is volatile so a value set on one thread
 * is seen by others, and it is null until setInvitesFactory runs.
 */
package com.digits.sdk.android.internal;

import com.digits.sdk.android.InvitesFactory;

/**
 * Holds shared dependencies in a single instance.
 */
public class Dependencies {
    public static final Dependencies singleton = new Dependencies();

    private volatile InvitesFactory invitesFactory;

    private Dependencies() { }

    public InvitesFactory getInvitesFactory() {
        return invitesFactory;
    }

    public void setInvitesFactory(InvitesFactory invitesFactory) {
        this.invitesFactory = invitesFactory;
    }
}
