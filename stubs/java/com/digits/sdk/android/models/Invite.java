// Stand-in for the sign-in SDK's com.digits.sdk.android.models.Invite (no registry serves the
// SDK): one invite sent to a phone number. Parcelable, because the invite screen returns its
// invites in an Intent extra; equal by phone number and status, so a set keeps one of each.
package com.digits.sdk.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class Invite implements Parcelable {
    public enum Status { PENDING }

    /** The id of the signed-in user who sent it, null without a session. */
    public final Long userId;
    public final String phoneNumber;
    public final Status status;

    public Invite(Long userId, String phoneNumber, Status status) {
        this.userId = userId;
        this.phoneNumber = phoneNumber;
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Invite)) {
            return false;
        }
        Invite other = (Invite) o;
        return Objects.equals(phoneNumber, other.phoneNumber) && status == other.status;
    }

    @Override
    public int hashCode() {
        return Objects.hash(phoneNumber, status);
    }

    @Override
    public String toString() {
        return "Invite{" + phoneNumber + ", " + status + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(userId);
        dest.writeString(phoneNumber);
        dest.writeString(status == null ? null : status.name());
    }

    public static final Creator<Invite> CREATOR = new Creator<Invite>() {
        @Override
        public Invite createFromParcel(Parcel in) {
            Long userId = (Long) in.readValue(Long.class.getClassLoader());
            String phoneNumber = in.readString();
            String status = in.readString();
            return new Invite(userId, phoneNumber, status == null ? null : Status.valueOf(status));
        }

        @Override
        public Invite[] newArray(int size) {
            return new Invite[size];
        }
    };
}
