package com.dravivio.application;

/**
 * The remote-config switches of the call handling (filled by the issue "Caller ID during and after calls").
 */
public class RemoteConfigManager {

    public static class ConfigInfo {
    }
}
