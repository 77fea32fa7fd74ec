/*
 * Pairs an array of stored caller records with a command. With no accessors, its fields are set
 * only through the constructor.
 */
package com.dravivio.callerId.model;

public class CallerIdTransferModel {
    private CallerId[] callerIds;
    private CallReceiverCommand callReceiverCommand;
    public CallerIdTransferModel(CallerId[] callerIds, CallReceiverCommand callReceiverCommand) {
        this.callerIds = callerIds;
        this.callReceiverCommand = callReceiverCommand;
    }
}
