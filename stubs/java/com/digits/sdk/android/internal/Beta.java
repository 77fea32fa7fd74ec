// Stand-in for the sign-in SDK's internal.Beta (no registry serves the SDK): marks a type as part
// of a feature still in beta.
package com.digits.sdk.android.internal;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Beta {
    Feature value();

    enum Feature { Invites }
}
