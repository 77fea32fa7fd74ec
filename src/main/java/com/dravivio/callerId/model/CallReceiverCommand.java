/*
 * Three commands that travel with caller records in a transfer model.
 */
package com.dravivio.callerId.model;

public enum CallReceiverCommand {
    CONTATCT_EXIST_LOCALLY, SHOW_CALLER_ID_ON_SUCCESS, SHOW_CALLER_ID_ON_FAILURE;
}
