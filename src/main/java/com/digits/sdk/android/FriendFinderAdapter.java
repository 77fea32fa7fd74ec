/*
 * Shows contacts from a DigitsContactsCursor as list rows, each with a name, a phone number and an
 * invite button, and puts a section header inside the first row. newView inflates a row and stores
 * an InvitesViewHolder as the tag of both the row and its button. bindView fills that holder from
 * the cursor, including the contact id buffer. onClick reads the holder back from the button, logs
 * an event, marks the button as done, looks up the contact's email in the background, and hands
 * the details to the invite callback and the strategy chooser.
 */
package com.digits.sdk.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.digits.sdk.android.events.InviteClickedOnFindFriendScreenDetails;
import com.digits.sdk.android.internal.InviteStrategyChooser;
import com.digits.sdk.android.internal.StateButton;
import com.digits.sdk.android.internal.ThemeUtils;
import com.digits.sdk.android.models.Invite;

class FriendFinderAdapter extends DigitsCursorAdapter implements View.OnClickListener {
    final String actionButtonAlreadyInvitedText;
    final String actionButtonInviteText;
    final int headerBackgroundColor;
    final int headerTextColor;
    final InviteActionCallback inviteActionCallback;
    final String appName;
    final Context context;
    final InviteStrategyChooser inviteStrategyChooser;
    final DigitsEventCollector digitsEventCollector;
    final boolean hasDigitsSession;
    /**
     * Two view types keep the header-bearing row for position 0 apart from plain rows, so when
     * views are recycled a plain row never shows the header.
     */
    private static final int ITEM_VIEW_TYPE_COUNT = 2;
    private static final int ITEM_VIEW_TYPE_OUTOFAPP_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_OUTOFAPP = 1;

    public static class InvitesViewHolder {
        public TextView displayName;
        public TextView phoneNumber;
        public StateButton stateButton;
        /**
         * Holds the contact id of the row last bound to this holder; onClick reads it back later,
         * so it must be rewritten on every bind because rows are recycled.
         */
        public CharArrayBuffer contactIdBuffer = new CharArrayBuffer(128);
    }

    public FriendFinderAdapter(Context context, DigitsContactsCursor c,
                               int dividerColor, String appName,
                               InviteStrategyChooser inviteStrategyChooser,
                               InviteActionCallback inviteCallback,
                               DigitsEventCollector digitsEventCollector,
                               boolean hasDigitsSession) {
        super(context, c, 0);
        this.hasDigitsSession = hasDigitsSession;
        this.context = context;
        this.inviteActionCallback = inviteCallback;
        this.digitsEventCollector = digitsEventCollector;
        // Header colors are derived from the divider color with calculateOpacityTransform: on a
        // light divider, white at 0.7 gives the background and black at 0.9 gives the text; on a
        // dark divider, white and black swap roles.
        if (ThemeUtils.isLightColor(dividerColor)) {
            headerBackgroundColor = ThemeUtils
                    .calculateOpacityTransform(0.7, android.graphics.Color.WHITE, dividerColor);
            headerTextColor = ThemeUtils.calculateOpacityTransform(0.9,
                    android.graphics.Color.BLACK, dividerColor);
        } else {
            headerBackgroundColor = ThemeUtils
                    .calculateOpacityTransform(0.7, android.graphics.Color.BLACK, dividerColor);
            headerTextColor = ThemeUtils.calculateOpacityTransform(0.9,
                    android.graphics.Color.WHITE, dividerColor);
        }
        this.appName = appName;
        this.inviteStrategyChooser = inviteStrategyChooser;
        // Labels for the not-yet-invited and invited button states, each prefixed with "+ ".
        this.actionButtonInviteText = "+ " + context.getString(R.string.dgts__invite_pre);
        this.actionButtonAlreadyInvitedText = "+ " + context.getString(R.string.dgts__invite_post);
    }

    /**
     * Returns false when the cursor or its invite status is null, so such rows show the start
     * state.
     */
    private boolean isPendingInvite(DigitsContactsCursor cursor) {
        return cursor != null && (cursor.getInviteStatus() != null && cursor.getInviteStatus()
                .equals(Invite.Status.PENDING));
    }

    @Override
    public void bindView(View view, Context context, DigitsContactsCursor cursor) {

        InvitesViewHolder holder = (InvitesViewHolder) view.getTag();

        // Name and phone get fresh buffers on each bind, while the contact id goes into the
        // holder's own buffer so the click handler can still reach it.
        CharArrayBuffer name = new CharArrayBuffer(128);
        CharArrayBuffer phone = new CharArrayBuffer(128);
        cursor.copyStringToBuffer(cursor.getColumnIndex(DigitsContactsCursor.NAME_FIELD), name);
        cursor.copyStringToBuffer(cursor.getColumnIndex(
                DigitsContactsCursor.PHONE_NUMBER_FIELD), phone);
        cursor.copyStringToBuffer(cursor.getColumnIndex(Phone.CONTACT_ID), holder.contactIdBuffer);

        // set up internal text views
        holder.displayName.setText(name.data, 0, name.sizeCopied);
        holder.phoneNumber.setText(phone.data, 0, phone.sizeCopied);

        // The button state is set on every bind because a recycled view may still show the
        // finished state left over from another contact.
        if (isPendingInvite(cursor)) {
            holder.stateButton.showFinish();
        } else {
            holder.stateButton.showStart();
        }
    }

    /**
     * Each click needs a new task, since an AsyncTask instance can only be executed once.
     */
    FetchEmailAddressTask createNewTask(Context context,
                                        FetchEmailAddressTask.FetchEmailAddressTaskCallback callback) {
        return new FetchEmailAddressTask(context, callback);
    }

    /**
     * The header is inflated without a parent, so the layout root's own params are not applied;
     * newView supplies MATCH_PARENT params when it adds the header. The format string receives the
     * given text, such as the app name.
     */
    @SuppressLint("InflateParams")
    TextView createSectionHeader(int stringRes, String text) {

        final String headerText = String.format(context.getResources().getString(stringRes), text);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final TextView headerBlock = (TextView) inflater
                .inflate(R.layout.dgts__invite_row_separator, null);

        headerBlock.setBackgroundColor(headerBackgroundColor);
        headerBlock.setTextColor(headerTextColor);

        headerBlock.setText(headerText);

        return headerBlock;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 gets the header type: position 0 gives 0, and position 5 gives 1.
        return (position == 0) ? ITEM_VIEW_TYPE_OUTOFAPP_HEADER : ITEM_VIEW_TYPE_OUTOFAPP;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    @Override
    public View newView(Context context, DigitsContactsCursor cursor, ViewGroup parent) {
        // The adapter has already moved the cursor to the row being created, so its position
        // decides whether this view gets the header.
        final int position = cursor.getPosition();
        final int viewType = getItemViewType(position);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        ViewGroup viewToReturn = (ViewGroup) layoutInflater.inflate(R.layout.dgts__invite_row,
                parent, false);

        // Create Section Header if required
        if (viewType == ITEM_VIEW_TYPE_OUTOFAPP_HEADER) {
            View header = createSectionHeader(R.string.dgts__invite_to_appname, this.appName);
            viewToReturn.addView(header, 0,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }

        final InvitesViewHolder holder = new InvitesViewHolder();
        // set up internal text views
        holder.displayName = viewToReturn.findViewById(R.id.dgts__invite_display_name);
        holder.phoneNumber = viewToReturn.findViewById(R.id.dgts__invite_phone_number);
        holder.stateButton = viewToReturn.findViewById(R.id.dgts__action);
        // The tag is set on the button because onClick receives only the button and needs it to
        // reach the row's holder.
        holder.stateButton.setTag(holder);

        viewToReturn.setTag(holder);

        // The middle state gets an empty label; only the start and finished labels are shown.
        holder.stateButton.setStatesText(this.actionButtonInviteText, "",
                this.actionButtonAlreadyInvitedText);
        holder.stateButton.setOnClickListener(this);

        return viewToReturn;
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onClick(View view) {

        // Only clicks on the invite button are handled here.
        if ((view.getId() == R.id.dgts__action)) {
            digitsEventCollector.inviteClickedOnFindFriendScreen(
                    new InviteClickedOnFindFriendScreenDetails(hasDigitsSession));

            final InvitesViewHolder holder = (InvitesViewHolder) view.getTag();

            // Rebuilds the contact id from the characters that the last bindView of this row
            // copied into the buffer.
            final String contactId = new String(holder.contactIdBuffer.data, 0,
                    holder.contactIdBuffer.sizeCopied);
            final String displayName = holder.displayName.getText().toString();
            final String phoneNumber = holder.phoneNumber.getText().toString();

            // The button switches to its finished state at once, before the email lookup
            // completes.
            holder.stateButton.showFinish();

            FetchEmailAddressTask.FetchEmailAddressTaskCallback fetchEmailAddressTaskCallback = new FetchEmailAddressTask.FetchEmailAddressTaskCallback() {
                @Override
                public void success(String email) {
                    // The email is an empty string when the contact has none or when the context
                    // was already collected.
                    inviteStrategyChooser.show(displayName, phoneNumber, email);
                }
            };
            createNewTask(context, fetchEmailAddressTaskCallback).execute(contactId);
            // onInvite runs right after the task starts, so it fires before the strategy chooser
            // receives the email.
            inviteActionCallback.onInvite(contactId, displayName, phoneNumber);
        }
    }
}
