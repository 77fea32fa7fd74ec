/*
 * Shows a dialog-styled screen after a call. onCreate parses the caller JSON from the "json_data"
 * extra, fills the name, number, location and carrier lines, starts a background read of the call
 * log, loads the photo and attaches the shared ad view. Later data arrives in two ways: local
 * broadcasts with UPDATE_BROADCAST_ACTION, and update() calls from CallerIdNotifier. Both replace
 * callerData and redraw. Each button acts on callerData's number and then calls closeDialog, which
 * destroys the shared ad view and finishes the activity.
 */
package com.dravivio.callerId.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivio.R;
import com.dravivio.application.App;
import com.dravivio.application.ads.AfterCallAds;
import com.dravivio.blockedlist.model.BlockedItem;
import com.dravivio.blockedlist.model.BlockedItemType;
import com.dravivio.callerId.lookup.CallerIdNotifier;
import com.dravivio.callerId.model.CallState;
import com.dravivio.callerId.model.CallerIdDataModel;
import com.dravivio.utils.CircleTransform;
import com.dravivio.utils.ContactActions;
import com.dravivio.utils.DateUtils;
import com.dravivio.utils.PhoneUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.TimeUnit;

import me.everything.providers.android.calllog.Call;
import me.everything.providers.android.calllog.CallsProvider;

public class AfterCallDialogActivity extends Activity implements OnClickListener, Observer {

	private static final String TAG = AfterCallDialogActivity.class.getSimpleName();
	/**
	 * Built from the package name when the class loads, so App.getContext() must already work by
	 * then. Senders must broadcast this exact action to reach callerReceiver.
	 */
	public static final String UPDATE_BROADCAST_ACTION = App.getContext().getPackageName() + "_update_broadcast";
	private CallerIdDataModel callerData;
	private ImageButton saveButton, smsButton, closeButton, callButton, blockButton;
	Picasso picasso;
	private TextView nameText, phoneText, countryText, phoneTypeText, logText, callTypeText;
	private ImageView photoView, logImage;
	/**
	 * Static, so it is shared by every instance. It is true between onStart/onResume and
	 * onPause/onStop/onDestroy/closeDialog, and other code can read it without holding an
	 * instance.
	 */
	public static boolean isVisible = false;
	private FrameLayout adLayout;
	private View logsLayout;


	@Override
	public void onBackPressed () {
		super.onBackPressed();
		// Back also goes through closeDialog so the shared ad view is torn down, not just the
		// activity.
		closeDialog();
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the fields bound in onCreate.
		if (v == callButton) {
			try {
				ContactActions.callNumber(this, callerData.getPhoneNumber());
				closeDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}	    	
		} else if (v == saveButton) {
			try {
				ContactActions.saveContact(this, callerData);
				closeDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}	    

		}else if (v == blockButton) {
			// Blocking needs confirmation. "Yes" blocks and closes; "no" only dismisses the alert
			// and keeps the dialog open.
			new AlertDialog.Builder(this)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.call_block_confirm_msg))
			.setIcon(R.drawable.ic_info_outline_black)
			.setPositiveButton(
					getString(android.R.string.yes),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							try {
								blockCaller();
								closeDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					})
					.setNegativeButton(getString(android.R.string.no), null).show();
		}
		else if (v == smsButton) {
			ContactActions.sendSms(this, callerData.getPhoneNumber());
			closeDialog();
		}
		else if (v == closeButton) {
			closeDialog();		    	    
		}

	}


		/**
		 * Handles two independent extras. An intent carrying both shows the ad first and then
		 * redraws the caller data.
		 */
		private BroadcastReceiver callerReceiver =  new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d(TAG, "Broadcast receiver called");
				if (intent.hasExtra("ads_loaded")) {
					try {
						Log.d(TAG,"Message from Observer for showing ads ");
						showAd();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (intent.hasExtra("Caller_data")) {

					// The extra must be a CallerIdDataModel. It replaces callerData, so later
					// button actions use the new number.
					CallerIdDataModel callerIdDataModel = (CallerIdDataModel) intent.getSerializableExtra("Caller_data");
					callerData = callerIdDataModel;
					nameText.setText(callerIdDataModel.getName());
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						phoneText.setTextDirection(View.TEXT_DIRECTION_LTR);
					}
					phoneText.setText(callerIdDataModel.getPhoneNumber());
					Log.v(TAG, " AfterCall : " + callerIdDataModel.getPhoneNumber());
					Log.v(TAG, " AfterCall : " + callerIdDataModel.getName());
					StringBuilder builder = new StringBuilder();
					if (!TextUtils.isEmpty(callerIdDataModel.getLocation()))
						builder.append(callerIdDataModel.getLocation());

					// The country is added unless the location text already contains it. For
					// example, location "Paris, France" with country "France" shows one line, and
					// with no location the country is shown alone.
					if (!TextUtils.isEmpty(callerIdDataModel.getCountryName())) {
						// Country is added unless the location already contains it. For example,
						// location "Paris, France" with country "France" shows one line. With no
						// location, the country is shown alone.
						if (!builder.toString().contains(callerIdDataModel.getCountryName()))
							builder.append((builder.length() > 0 ? "\n" : "") + callerIdDataModel.getCountryName());
					}

					if (!TextUtils.isEmpty(builder.toString())) {
						countryText.setVisibility(View.VISIBLE);
						countryText.setText(builder.toString());
					} else
						countryText.setVisibility(View.GONE);


					builder = new StringBuilder();

					// Joins phone type and carrier with " - ". For example, "Mobile" and "Acme"
					// give "Mobile - Acme", and carrier alone gives just "Acme".
					if (!TextUtils.isEmpty(callerIdDataModel.getPhoneType())) 
						builder.append(callerIdDataModel.getPhoneType());

					if (!TextUtils.isEmpty(callerIdDataModel.getCarrierName())) {
						if (!TextUtils.isEmpty(builder.toString())) 
							builder.append(" - " + callerIdDataModel.getCarrierName());
						else 
							builder.append(callerIdDataModel.getCarrierName());
					}

					if (!TextUtils.isEmpty(builder.toString())) {
						phoneTypeText.setVisibility(View.VISIBLE);
						phoneTypeText.setText(builder.toString());
					} else
						phoneTypeText.setVisibility(View.GONE);

					// photo
					if (!TextUtils.isEmpty(callerIdDataModel.getImageUrl())) 
						loadImage(callerIdDataModel.getImageUrl());

					// Every caller update starts a fresh call-log read, and onPreExecute hides the
					// old log line first.
					new CallLogLoadTask().execute();
				}

			}

		};

	/**
	 * Reads the whole call log off the main thread, sorts it newest first, and shows the newest
	 * entry in the log, whatever its number.
	 */
	private class CallLogLoadTask extends AsyncTask<Void, Void, Void> {
		List<Call> calls;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception here leaves calls null, so onPostExecute shows nothing and the log
				// layout stays hidden.
				CallsProvider callsProvider = new CallsProvider(AfterCallDialogActivity.this);
				calls = callsProvider.getCalls().getList();
				// newest call first
				Collections.sort(calls, new Comparator<Call>() {
					@Override
					public int compare(Call o1, Call o2) {
						// Compares instead of subtracting so the long dates never need narrowing
						// to an int. The larger date sorts first.
						return o2.callDate < o1.callDate ? -1 : (o2.callDate > o1.callDate ? 1 : 0);
					}
				});
				Log.d(TAG, "List sorted");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			logsLayout.setVisibility(View.GONE);
			callTypeText.setText(getString(R.string.call_state));
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			try {
				if (calls != null && calls.size() > 0) {
					// Index 0 is the newest call after the descending sort.
					Call lastCall = calls.get(0);
					Locale locale = getResources().getConfiguration().locale;
					String callDate = formatCallDate(lastCall.callDate);
					// An empty date means formatting failed. The type line then keeps the
					// placeholder from onPreExecute, but the duration is still shown.
					if (!TextUtils.isEmpty(callDate)) {
						// A null or unmatched call state also leaves the placeholder text and the
						// current icon.
						if (callerData.getCallState() == CallState.Incoming) {
							logImage.setImageResource(R.drawable.ic_list_received_call);
							Spanned spanned = Html.fromHtml(String.format(locale, getString(R.string.call_received), callDate));
							callTypeText.setText(spanned);
						} else if (callerData.getCallState() == CallState.Outgoing) {
							logImage.setImageResource(R.drawable.ic_list_dialed_call);
							Spanned spanned = Html.fromHtml(String.format(locale, getString(R.string.call_dialed), callDate));
							callTypeText.setText(spanned);
						} else if (callerData.getCallState() == CallState.Missed) {
							logImage.setImageResource(R.drawable.ic_list_missed_call);
							Spanned spanned = Html.fromHtml(String.format(locale, getString(R.string.call_missed), callDate));
							callTypeText.setText(spanned);
						}
					}

					// The duration is in seconds. For example, 135 gives 2 minutes and 135 % 60 =
					// 15 seconds.
					long minutes = TimeUnit.SECONDS.toMinutes(lastCall.duration);
					long seconds = lastCall.duration % 60;
					Log.d(TAG, "Duration: " + lastCall.duration);
					String durationString = String.format(Locale.getDefault(),getString(R.string.call_duration), minutes, seconds);
					logText.setText(durationString);
					logsLayout.setVisibility(View.VISIBLE);
					Log.d(TAG, String.valueOf(calls.size()));
					Log.d(TAG, "Call Date:" + lastCall.callDate);
					Log.d(TAG, "Call Duration:" + lastCall.duration);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Dividing the call date in milliseconds by 1000 passes seconds to DateUtils.formatShortTime.
	 * Returns "" when formatting throws.
	 */
	public static String formatCallDate(long timestamp)  {
		String callDate = "";
		try {

			callDate = DateUtils.formatShortTime(timestamp / 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return callDate;
	}

	private void loadImage(String imageUrl) {
		if (!TextUtils.isEmpty(imageUrl)) {
			// Picasso loads the image asynchronously and crops it to a circle. On error the view
			// falls back to the default person icon.
			Picasso.with(App.getContext()).load(imageUrl).transform(new CircleTransform()).into(photoView, new Callback() {
				@Override
				public void onSuccess() {
				}

				@Override
				public void onError() {
					photoView.setImageResource(R.drawable.ic_person_white);
				}
			});
		} else {
			photoView.setImageResource(R.drawable.ic_person_white);
		}

	}

	private void showAd() throws Exception {

		// AfterCallAds.adView is static and shared. A view can have only one parent, so it is
		// detached from any previous parent before being added here. Clearing adLayout keeps just
		// this one ad view.
		if (AfterCallAds.adView != null) {
			ViewGroup parent = (ViewGroup) AfterCallAds.adView.getParent();
			adLayout.setVisibility(View.VISIBLE);

			if (parent == null) {
				adLayout.removeAllViews();
				adLayout.addView(AfterCallAds.adView);
			} else {
				parent.removeView(AfterCallAds.adView);
				adLayout.removeAllViews();
				adLayout.addView(AfterCallAds.adView);
			}
		}
	}

	
	private void configureWindow(){
		// Full width, wrap-content height and a transparent background make the activity look like
		// a dialog.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}
	

	/**
	 * Clearing the flag first keeps it false even if ad teardown throws. Nulling the static adView
	 * makes later showAd calls skip. finish runs on both paths.
	 */
	private void closeDialog() {
		isVisible = false;
		try {
			if (AfterCallAds.adView != null) {
				Log.d(TAG, getClass().getName() + " AfterCallDialog.destroy()");
				AfterCallAds.adView.removeAllViews();
				AfterCallAds.adView.destroy();
				AfterCallAds.adView = null;
			}
			finish();
		}catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}
	private void blockCaller() {
		try {
			// Normalizes the number to international form, parses it to a Long, and stores its
			// decimal string. Any failure is caught before the toast, so nothing is shown.
			Long phoneNumber = PhoneUtils.parseNumberLong(PhoneUtils.formatInternational(callerData.getPhoneNumber()));
			BlockedItem.insert(new BlockedItem(String.valueOf(phoneNumber), callerData.getName(), BlockedItemType.DEFAULT.getValue(), callerData.getImageUrl()));
			Toast.makeText(this, getString(R.string.call_blocked), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Android requires window features to be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.after_call_dialog_layout);
			configureWindow();

			picasso = Picasso.with(AfterCallDialogActivity.this);
			nameText = findViewById(R.id.afterCallDialogFNameTxt);
			phoneText = findViewById(R.id.afterCallDialogPhoneTxt);
			countryText = findViewById(R.id.afterCallDialogCountryTxt);
			photoView = findViewById(R.id.afterCallDialogImageView);
			phoneTypeText = findViewById(R.id.afterCallDialogPhoneTypeCarrierTxt);
			logText = findViewById(R.id.afterCallDialogLogTxt);
			logImage = findViewById(R.id.afterCallDialogLogImage);
			logsLayout = findViewById(R.id.afterCallDialogLogsLayout);
			callTypeText = findViewById(R.id.afterCallDialogCallTypeView);

			smsButton = findViewById(R.id.afterCallDialogSendSmsBtn);
			callButton = findViewById(R.id.afterCallDialogCallBtn);
			blockButton = findViewById(R.id.afterCallDialogBlockBtn);
			saveButton = findViewById(R.id.afterCallDialogSaveBtn);
			closeButton = findViewById(R.id.afterCallDialogCloseBtn);
			adLayout = findViewById(R.id.afterCallDialogAdLayout);


			smsButton.setOnClickListener(this);
			callButton.setOnClickListener(this);
			blockButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);
			closeButton.setOnClickListener(this);
			// "json_data" must hold a CallerIdDataModel as JSON. The Gson instance skips final,
			// transient and static fields, and serializeNulls affects only output, not parsing.
			String jsonData = getIntent().getStringExtra("json_data");

			Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
					.serializeNulls().create();

			Log.d(TAG,jsonData);
			callerData = gson.fromJson(jsonData, CallerIdDataModel.class);

			nameText.setText(callerData.getName());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				phoneText.setTextDirection(View.TEXT_DIRECTION_LTR);
			}
			phoneText.setText(callerData.getPhoneNumber());
			Log.v(TAG, " AfterCall : " + callerData.getPhoneNumber());
			Log.v(TAG, " AfterCall : " + callerData.getName());
			StringBuilder builder = new StringBuilder();
			if (!TextUtils.isEmpty(callerData.getLocation()))
				builder.append(callerData.getLocation());

			if (!TextUtils.isEmpty(callerData.getCountryName())) {
				if (!builder.toString().contains(callerData.getCountryName()))
					builder.append((builder.length() > 0 ? "\n" : "") + callerData.getCountryName());
			}

			// Unlike the receiver path, this only hides the view and otherwise leaves its
			// visibility as the layout sets it.
			if (!TextUtils.isEmpty(builder.toString())) 
				countryText.setText(builder.toString());
			else
				countryText.setVisibility(View.GONE);


			builder = new StringBuilder();

			if (!TextUtils.isEmpty(callerData.getPhoneType())) 
				builder.append(callerData.getPhoneType());

			if (!TextUtils.isEmpty(callerData.getCarrierName())) {
				if (!TextUtils.isEmpty(builder.toString())) 
					builder.append(" - " + callerData.getCarrierName());
				else 
					builder.append(callerData.getCarrierName());
			}

			if (!TextUtils.isEmpty(builder.toString())) {
				phoneTypeText.setVisibility(View.VISIBLE);
				phoneTypeText.setText(builder.toString());
			} else
				phoneTypeText.setVisibility(View.GONE);

			if (callerData != null) 
				new CallLogLoadTask().execute();
			
			loadImage(callerData.getImageUrl());

			// Attaches an ad that has already loaded. Ads that load later arrive through the
			// "ads_loaded" broadcast extra.
			showAd();

			// Both registrations are undone in onDestroy. An exception earlier in onCreate skips
			// them and closes the dialog.
			CallerIdNotifier.getInstance().addObserver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction(UPDATE_BROADCAST_ACTION);
			LocalBroadcastManager.getInstance(this).registerReceiver(callerReceiver, filter);

		} catch (Exception e) {
			e.printStackTrace();
			closeDialog();
		}
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        isVisible = false;
        CallerIdNotifier.getInstance().deleteObserver(this);
        if (callerReceiver != null) 
        	LocalBroadcastManager.getInstance(this).unregisterReceiver(callerReceiver);
    }

	@Override
	protected void onPause() {
		super.onPause();
		isVisible = false;
		// Pauses and resumes the shared ad view together with this activity.
		if (AfterCallAds.adView != null) {
			Log.d(TAG, getClass().getName() + " AfterCallDialog.pause()");
			AfterCallAds.adView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AfterCallAds.adView != null) {
			Log.d(TAG, getClass().getName() + " AfterCallDialog.pause()");
			AfterCallAds.adView.resume();
		}
		isVisible = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		isVisible = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isVisible = false;
	}

   
	/**
	 * CallerIdNotifier calls this on the thread that notifies, and it touches views, so
	 * notifications must come on the main thread. Only an Intent with "Caller_data" is handled,
	 * and it redraws the name, photo and call log but not the number, location or carrier lines.
	 */
	@Override
	public void update(Observable observable, Object data) {

		if (data instanceof Intent) {

			Intent intent = (Intent) data;

			if (intent.hasExtra("Caller_data")) {

				CallerIdDataModel callerIdDataModel = (CallerIdDataModel) intent.getSerializableExtra("Caller_data");
				callerData = callerIdDataModel;
				nameText.setText(callerIdDataModel.getName());
				if (!TextUtils.isEmpty(callerIdDataModel.getImageUrl())) 
					loadImage(callerIdDataModel.getImageUrl());

				new CallLogLoadTask().execute();
			}
		}
	}
}
