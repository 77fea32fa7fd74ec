package com.digits.sdk.android.events;

import androidx.annotation.NonNull;

import com.digits.sdk.android.DigitsException;

/**
 * Event payload for a failed step, holding the locale, the elapsed time and the exception.
 */
public class DigitsEventFailureDetails {
    @NonNull
    public final String language;
    @NonNull
    public final String country;
    @NonNull
    public final Long elapsedTimeInMillis;
    @NonNull
    public final DigitsException exception;

    /**
     * Construct an instance of the FailureDetails object that holds information about the user
     * input, event time and the events during the authentication process.
     *
     * @param language The two character ISO language code as specified by the ISO 639-1 standard.
     *                 This value is passed by the client as a string and is not normalized in any
     *                 particular case. {@see Locale}.
     * @param country The two character ISO country code as specified by the ISO 3166-1 standard
     *                 This value is passed by the client as a string and is not normalized in any
     *                 particular case. {@see Locale}..
     */
    public DigitsEventFailureDetails(@NonNull String language, @NonNull String country,
                                     @NonNull Long elapsedTimeInMillis,
                                     @NonNull DigitsException exception) {
        // Values are stored as passed, with no check that the @NonNull arguments are non-null.
        this.language = language;
        this.country = country;
        this.elapsedTimeInMillis = elapsedTimeInMillis;
        this.exception = exception;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(this.getClass().getName() + "{");
        // These null checks still run because @NonNull is not enforced at runtime; a null field is
        // left out. For example, "en", "US", 1200 and an exception give
        // "...DigitsEventFailureDetails{language='en',country='US',elapsedTimeInMillis='1200',exception='...'}".
        if (language != null) {
            builder.append("language='" + language + "'");
        }
        if (country != null) {
            builder.append(",country='" + country + "'");
        }
        if (elapsedTimeInMillis != null) {
            builder.append(",elapsedTimeInMillis='" + elapsedTimeInMillis + "'");
        }
        if (exception != null) {
            builder.append(",exception='" + exception.toString() + "'");
        }
        builder.append("}");
        return builder.toString();
    }

}
