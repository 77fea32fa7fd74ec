/*
 * Direction or outcome of a call, used to pick the after-call icon and text.
 */
package com.dravivio.callerId.model;

public enum  CallState {

    Incoming,
    Outgoing,
    Missed
}
