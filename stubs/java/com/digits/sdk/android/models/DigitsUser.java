// Stand-in for the sign-in SDK's com.digits.sdk.android.models.DigitsUser (no registry serves the
// SDK): a contact who already uses the app, known by its normalized phone number.
package com.digits.sdk.android.models;

public class DigitsUser {
    public String normalizedPhoneNumber;
}
