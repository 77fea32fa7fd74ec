/*
 * Binds one call log entry to a list row: the name, the number, a type and carrier line, location,
 * country, relative time, a call-type icon, and a photo or letter avatar. When the entry's name
 * isn't resolved, bind first asks the local CallerId store by number, and on a miss it asks the
 * server through CallerIdLookup. The server answer arrives on the main thread and updates the
 * shared CallLogItem; it updates the row's views only while boundItem is still that item. Photos
 * load through Picasso and fall back to a letter avatar on error. Taps on the name area go to the
 * ItemClickListener.
 */
package com.dravivio.calllogs.adapter;

import android.graphics.Typeface;
import android.provider.CallLog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravivio.R;
import com.dravivio.application.App;
import com.dravivio.callerId.lookup.CallerIdLookup;
import com.dravivio.callerId.model.CallerId;
import com.dravivio.calllogs.model.CallLogItem;
import com.dravivio.calllogs.model.PhoneMetadata;
import com.dravivio.rest.pojo.CallerIdPojoModel;
import com.dravivio.utils.CircleTransform;
import com.dravivio.utils.ContactUtils;
import com.dravivio.utils.DateUtils;
import com.dravivio.utils.LogUtils;
import com.dravivio.utils.PhoneUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import retrofit2.HttpException;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CallLogViewHolder extends RecyclerView.ViewHolder {
    private static final String LOG_TAG = CallLogViewHolder.class.getSimpleName();
    /**
     * One lookup client per holder, reused by every bind of this row.
     */
    private final CallerIdLookup callerIdLookup;
    private final TextView nameView;
    private final TextView phoneView;
    private final TextView locationView;
    private final TextView countryView;
    private final TextView carrierView;
    private final TextView timeView;
    private final ImageView typeIcon;
    private final ImageView defaultPhoto;
    private final ImageView photoView;
    private final View nameLayout;
    private final View photoLayout;
    private final CardView itemCard;
    private final ItemClickListener listener;
    private final Typeface typeface;
    private com.a.a.a.a_2 colorGenerator = com.a.a.a.a_2.b;
    private com.a.a.a_2.b_2 avatarBuilder;
    /** The item this row shows now; a lookup that ends after the row is rebound leaves it alone. */
    private CallLogItem boundItem;

    public CallLogViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        nameView = itemView.findViewById(R.id.txtName);
        phoneView = itemView.findViewById(R.id.txtPhone);
        locationView = itemView.findViewById(R.id.txtLocation);
        countryView = itemView.findViewById(R.id.txtCountryName);
        carrierView = itemView.findViewById(R.id.txtPhoneTypeCarrier);
        timeView = itemView.findViewById(R.id.txtTime);
        typeIcon = itemView.findViewById(R.id.imgType);
        defaultPhoto = itemView.findViewById(R.id.imageView);
        photoView = itemView.findViewById(R.id.imageViewPhoto);
        nameLayout = itemView.findViewById(R.id.layoutName);
        photoLayout = itemView.findViewById(R.id.layoutImage);
        itemCard = itemView.findViewById(R.id.itemView);
        // The typeface and avatar builder are read once per holder, not on every bind.
        avatarBuilder = com.a.a.a_2.a().a();
        typeface = Typeface.createFromAsset(App.getContext().getAssets(), "fonts/3ds Bold.ttf");
        callerIdLookup = new CallerIdLookup();
    }

    /**
     * Switches the row from the default image to the photo view, then loads item.getDpUrl() into
     * it, cropped by CircleTransform.
     */
    private void loadPhoto(final CallLogItem item) {
        defaultPhoto.setVisibility(View.GONE);
        photoView.setVisibility(View.VISIBLE);

        // On load failure the photo URL is dropped and a letter avatar is shown instead
        Picasso.with(App.getContext()).load(item.getDpUrl()).transform(new CircleTransform()).into(photoView, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {
                // Clearing the URL sends later binds of this item to the number-based avatar path
                // instead of retrying the same failed load.
                item.setDpUrl(null);
                ContactUtils.showLetterAvatar(photoView, defaultPhoto, item.getName());
            }
        });

        photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Writes item into the row's views and may also change item itself, setting its name, photo
     * URL and found flag from a local or server caller id.
     */
    public void bind(final CallLogItem item) {
        boundItem = item;
        final PhoneMetadata phoneMetadata = item.getPhoneMetadata();
        if (!item.isFoundName()) {
            // For an unresolved entry, the current name is parsed as the number to look up.
            long number = PhoneUtils.parseNumberLong(item.getName());
            // Numbers not recognised as valid are looked up with the country code prepended
            if (!phoneMetadata.isValid()) {
                // The country code is prepended by string concatenation: country code 91 and
                // number 98765 give "9198765", which is parsed back to 9198765.
                number = Long.valueOf("" + phoneMetadata.getCountryCode() + number);
            }

            CallerId callerId = CallerId.getCallerId(number);

            // A local hit fills the item right away, so the setText calls further down already
            // show the resolved name.
            if (callerId != null) {
                item.setFoundName(true);

                item.setName(callerId.getName());
                item.setDpUrl(callerId.getPhoto());
            } else {
                Log.v(LOG_TAG, "getting name from server for number : " + item.getPhone());
                String type;
                // Only outgoing calls are sent as "o"; incoming, missed and any other call type
                // are sent as "i".
                if (item.getCallType() == CallLog.Calls.OUTGOING_TYPE) {
                    type = "o";
                } else {
                    type = "i";
                }

                final long lookupNumber = number;
                // The request runs on an IO thread and its callbacks run on the main thread, so
                // onNext can touch views directly. lookupNumber gives the callbacks a final copy
                // of number for logging.
                callerIdLookup.fetchCallerPojo(number, type).subscribeOn(Schedulers.io()).onBackpressureBuffer().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CallerIdPojoModel>() {
                    @Override
                    public void onCompleted() {
                        Log.d(LOG_TAG, "Update device info onCompleted()");
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Log.d(LOG_TAG, "Update user info onError()");
                        // Only HTTP errors have their response logged; other failures leave the
                        // row showing the unresolved name.
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            Log.v(LOG_TAG, "Exception found from server for number " + lookupNumber);
                            LogUtils.logResponse(LOG_TAG, httpException.response());
                        }
                    }

                    @Override
                    public void onNext(CallerIdPojoModel pojo) {
                        // Only the first caller id returned is used; a null or empty array leaves
                        // the item unresolved.
                        if (pojo.getCallerIds() != null && pojo.getCallerIds().length > 0) {
                            final CallerId caller = pojo.getCallerIds()[0];
                            if (!TextUtils.isEmpty(caller.getPhoto())) {
                                // The photo value is prefixed with the remote-configured image
                                // base URL before it is stored on the caller and on the item.
                                caller.setPhoto(App.remoteConfigInfo.getImageBaseUrl() + caller.getPhoto());
                                item.setDpUrl(caller.getPhoto());
                                if (boundItem == item) {
                                    loadPhoto(item);
                                }
                            }

                            Log.d(LOG_TAG, "got name : " + caller.getName() + " from server for number" + caller.getPhone());
                            caller.save();

                            // Marking the item found keeps later binds of it from issuing another
                            // lookup.
                            item.setFoundName(true);
                            item.setName(caller.getName());
                            // The result may arrive after the initial setText below, so the name
                            // view is updated again here while the row still shows this item.
                            if (boundItem == item) {
                                nameView.setText(item.getName());
                            }
                        } else {
                            Log.v(LOG_TAG, "no name found from server for number " + lookupNumber);
                        }
                    }
                });
            }
        }


        // On a server miss or a pending lookup this shows the name as it stands, which onNext may
        // replace later.
        nameView.setText(item.getName());
        nameView.setTypeface(typeface);
        phoneView.setText(item.getPhone());

        // Type and carrier are joined with " - ": type "Mobile" and carrier "Net" read "Mobile -
        // Net". When only one of them is present, that one is shown alone.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(phoneMetadata.getType())) {
            sb.append(phoneMetadata.getType());
        }

        if (!TextUtils.isEmpty(phoneMetadata.getCarrierName())) {
            if (!TextUtils.isEmpty(sb.toString())) {
                sb.append(" - " + phoneMetadata.getCarrierName());
            } else {
                sb.append(phoneMetadata.getCarrierName());
            }
        }

        // Visibility is set on both branches, so a recycled row doesn't keep the previous entry's
        // carrier line.
        if (TextUtils.isEmpty(sb.toString())) {
            carrierView.setVisibility(View.GONE);
        } else {
            carrierView.setVisibility(View.VISIBLE);
            carrierView.setText(sb.toString());
        }

        if (!TextUtils.isEmpty(phoneMetadata.getOfflineGeoLocation())) {
            locationView.setVisibility(View.VISIBLE);
            locationView.setText(phoneMetadata.getOfflineGeoLocation());
        } else {
            locationView.setVisibility(View.GONE);
        }

        // The country is shown only alongside a location, and only when the location text doesn't
        // already contain it. Location "Paris, France" with country "France" hides it, while
        // location "Paris" shows "France".
        if (!TextUtils.isEmpty(phoneMetadata.getOfflineGeoLocation())
                && !TextUtils.isEmpty(phoneMetadata.getLocalizedCountryName())
                && !phoneMetadata.getOfflineGeoLocation().contains(phoneMetadata.getLocalizedCountryName())) {
            countryView.setVisibility(View.VISIBLE);
            countryView.setText(phoneMetadata.getLocalizedCountryName());
        } else {
            countryView.setVisibility(View.GONE);
        }

        timeView.setTypeface(typeface);
        // The call time is shown relative to now; a minimum resolution of 0 lets seconds be the
        // smallest unit used.
        CharSequence time = android.text.format.DateUtils.getRelativeTimeSpanString(item.getDate(),
                DateUtils.getNowMillis(), 0);
        timeView.setText(time);

        // Call types other than these three leave the icon as it was last set.
        switch (item.getCallType()) {
            case CallLog.Calls.INCOMING_TYPE:
                typeIcon.setImageResource(R.drawable.ic_list_received_call);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                typeIcon.setImageResource(R.drawable.ic_list_dialed_call);
                break;
            case CallLog.Calls.MISSED_TYPE:
                typeIcon.setImageResource(R.drawable.ic_list_missed_call);
                break;
        }

        // The listener is replaced on each bind, so a click reports the item currently shown, even
        // on a recycled row.
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });

        // Photo sources are tried in order: a known URL first, then a photo from the local caller
        // id for the entry's number, then a letter avatar.
        if (!TextUtils.isEmpty(item.getDpUrl())) {
            loadPhoto(item);
        } else {
            Long num = null;

            // The number comes from the metadata phone when that is present. Otherwise it comes
            // from the name, and if parsing the name throws, from the digits of the raw phone.
            if (!TextUtils.isEmpty(item.getPhoneMetadata().getPhone())) {
                num = PhoneUtils.parseNumberLong(item.getPhoneMetadata().getPhone());
            } else {
                String name = item.getName();
                try {
                    num = PhoneUtils.parseNumberLong(name);
                } catch (Exception e) {
                    num = PhoneUtils.parseNumberLong(PhoneUtils.stripNonDigits(item.getPhone()));
                }
            }

            // With no number, the photo views are left as they were.
            if (num != null) {
                CallerId callerId = CallerId.getCallerId(num);
                if (callerId == null || TextUtils.isEmpty(callerId.getPhoto())) {
                    ContactUtils.showLetterAvatar(photoView, defaultPhoto, item.getName());
                } else {
                    // Storing the local photo on the item makes the next bind of it take the URL
                    // branch directly.
                    item.setDpUrl(callerId.getPhoto());
                    loadPhoto(item);
                }
            }
        }
    }

    /**
     * Implemented by CallLogAdapter, which receives the item behind a tapped name area.
     */
    public interface ItemClickListener {
        void onItemClick(CallLogItem item);
    }

}
