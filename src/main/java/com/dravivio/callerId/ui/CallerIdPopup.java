/*
 * Shows an incoming caller's details as a floating overlay card. show fills the views from a
 * CallerIdDataModel, attaches the card through the WindowManager, lets the user drag it up and
 * down, and starts a timer that calls hide after displayDuration milliseconds. When the card is on
 * screen, hide detaches it and clears rootView, so the next show rebuilds every view through init.
 * refresh changes only the names and photo of views already built. The views, layoutParams and
 * dismissHandler are shared fields, so calls run in the order construct, then show, then refresh
 * or hide.
 */
package com.dravivio.callerId.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravivio.R;
import com.dravivio.callerId.model.CallerIdDataModel;
import com.dravivio.utils.CircleTransform;
import com.dravivio.utils.DateUtils;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class CallerIdPopup {
	private static final String logTag = CallerIdPopup.class.getSimpleName();
	private Context context;
	private WindowManager.LayoutParams layoutParams;
	private View rootView;
	private RelativeLayout toastLayout;
	private TextView firstNameView, secondNameView, phoneNumberView,
			countryView, dateView, timeView, carrierView;
	private ImageView personImage;
	/**
	 * Milliseconds, passed to postDelayed. It is read at each show, so a change applies from the
	 * next timer.
	 */
	public int displayDuration = 15000;
	private View closeButton, timeLayout;
	private WindowManager windowManager;
	private Picasso imageLoader;
	private DismissListener listener;
	private ProgressBar progressBar;
	/**
	 * Holds the pending auto-hide so that a later show can cancel it before it fires.
	 */
	private Handler dismissHandler;

	public static interface DismissListener {
		public void dismiss();

	}

	/**
	 * Builds the views at once. The context stays set after hide, so show can rebuild from it.
	 */
	public CallerIdPopup(Context context, DismissListener listener) {
		init(context, listener);
	}

	/**
	 * Builds the views and window parameters, and builds them again after hide() let them go. The
	 * non-focusable, non-touch-modal flags let keys and touches outside the card reach whatever is
	 * underneath.
	 */
	private void init(Context context, DismissListener listener) {
		// A null rootView means the views are not built. hide sets it to null after removing the
		// card, so the next init inflates fresh views instead of reusing the detached ones.
		if (rootView == null) {
			this.listener = listener;
			this.context = context;
			this.listener = listener;
			// Overlay window that turns the screen on and shows above the lock screen
			layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
			// With no parent, the root element's layout attributes are dropped. The card's size
			// and position come from layoutParams when it is added to the window.
			rootView = LayoutInflater.from(context).inflate(
					R.layout.caller_id_layout, null);
			toastLayout = rootView
					.findViewById(R.id.toastLayout);
			RippleView ripple = rootView.findViewById(R.id.ripple);
			ripple.animateRipple(100, 100);
			// Starting the ripple again each time it completes keeps it looping for as long as the
			// card exists.
			ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

				@Override
				public void onRippleComplete(RippleView rippleView) {
					rippleView.animateRipple(100, 100);
				}
			});

			closeButton = rootView.findViewById(R.id.btnCloseCallDetail);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CallerIdPopup.this.hide();
				}
			});
			firstNameView = rootView.findViewById(R.id.firstName);
			secondNameView = rootView.findViewById(R.id.secondName);
			countryView = rootView.findViewById(R.id.countryName);
			carrierView = rootView
					.findViewById(R.id.txtPhoneTypeCarrier);
			phoneNumberView = rootView
					.findViewById(R.id.phoneNumber);
			// Keeps the digits and a leading plus sign in left-to-right order under right-to-left
			// locales. setTextDirection needs API 17.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				phoneNumberView.setTextDirection(View.TEXT_DIRECTION_LTR);

			personImage = rootView.findViewById(R.id.imgPerson);
			timeLayout = rootView.findViewById(R.id.layoutTime);
			timeView = rootView.findViewById(R.id.txtTimeThere);
			dateView = rootView.findViewById(R.id.txtDateThere);
			progressBar = rootView
					.findViewById(R.id.toastCustomLayoutProgressSeperator);

			// With centre gravity, layoutParams.y is an offset from the centre, and the drag
			// handler changes that offset.
			layoutParams.gravity = Gravity.CENTER;

			windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			Typeface typeFace = Typeface.createFromAsset(
					context.getAssets(), "fonts/DroidKufi-Regular.ttf");
			firstNameView.setTypeface(typeFace);
			secondNameView.setTypeface(typeFace);
			imageLoader = Picasso.with(context);
		}
	}

	/**
	 * Turns the spinning bar into a full bar, 100 out of 100, in the views that currently exist.
	 */
	public void completeProgress() {
		progressBar.setIndeterminate(false);
		progressBar.setMax(100);
		progressBar.setProgress(100);

	}

	public synchronized void show(final CallerIdDataModel callerIdDataModel)
			throws NotInitializedException {
		// The exception is thrown only when no context was ever given.
		if (context == null)
			throw new NotInitializedException("Did you call init()?");
		init(context, listener);

		// On Android M and later without overlay permission, this returns quietly with the views
		// filled in neither way: no window is added, no timer starts and the listener is not
		// called.
		if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)))
			return;
		firstNameView.setText(callerIdDataModel.getName());

		// INVISIBLE, not GONE, so the row keeps its space and the layout below does not move.
		if (TextUtils.isEmpty(callerIdDataModel.getSecondName()))
			secondNameView.setVisibility(View.INVISIBLE);
		else
			secondNameView.setText(callerIdDataModel.getSecondName());

		StringBuilder countryText = new StringBuilder();
		if (!TextUtils.isEmpty(callerIdDataModel.getLocation()))
			countryText.append(callerIdDataModel.getLocation());

		// Country goes on a second line unless the location already contains it: "Cairo" plus
		// "Egypt" gives "Cairo\nEgypt", "Cairo, Egypt" stays as is, and no location gives "Egypt".
		if (!TextUtils.isEmpty(callerIdDataModel.getCountryName())
				&& !countryText.toString().contains(
				callerIdDataModel.getCountryName()))
			countryText.append((countryText.length() > 0 ? "\n" : "")
					+ callerIdDataModel.getCountryName());

		if (!TextUtils.isEmpty(countryText.toString()))
			countryView.setText(countryText.toString());
		else
			countryView.setVisibility(View.GONE);

		// Phone type "Mobile" with carrier "C" gives "Mobile - C". A carrier alone gives just "C",
		// and with neither the row is hidden.
		StringBuilder carrierText = new StringBuilder();
		if (!TextUtils.isEmpty(callerIdDataModel.getPhoneType()))
			carrierText.append(callerIdDataModel.getPhoneType());
		if (!TextUtils.isEmpty(callerIdDataModel.getCarrierName())) {
			if (!TextUtils.isEmpty(carrierText.toString()))
				carrierText
						.append(" - "
								+ callerIdDataModel.getCarrierName());
			else
				carrierText.append(callerIdDataModel.getCarrierName());
		}
		if (TextUtils.isEmpty(carrierText.toString()))
			carrierView.setVisibility(View.GONE);
		else {
			carrierView.setVisibility(View.VISIBLE);
			carrierView.setText(carrierText.toString());
		}

		Log.v(logTag, "callerIdDataModel.getTimzone() : " + callerIdDataModel.getTimzone());
		// Shows the current time and the full date in the caller's zone. For an ID it does not
		// recognise, TimeZone.getTimeZone gives GMT for the date. With no zone, timeLayout keeps
		// its current visibility.
		if(!TextUtils.isEmpty(callerIdDataModel.getTimzone())) {
			timeLayout.setVisibility(View.VISIBLE);
			String time = DateUtils.formatTimeInZone(DateUtils.getCurrentTimeSeconds(), callerIdDataModel.getTimzone());
			timeView.setText(time);
			Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(callerIdDataModel.getTimzone()));
			dateView.setText(DateFormat.getDateInstance(DateFormat.FULL).format(calendar.getTime()));
		}

		phoneNumberView.setText(callerIdDataModel.getPhoneNumber());

		Log.d(logTag,"imageUrl = " + callerIdDataModel.getImageUrl());
		// Shows the caller's photo with an animated placeholder, or the default person icon when
		// there is no URL. No circular crop is applied here, unlike in refresh.
		if (!TextUtils.isEmpty(callerIdDataModel.getImageUrl())) {
			imageLoader
					.load(callerIdDataModel.getImageUrl())
					.placeholder(R.anim.progress_animation)
					.into(personImage);
		} else {
			imageLoader
					.load(R.drawable.ic_person_white)
					.placeholder(R.anim.progress_animation)
					.into(personImage);
		}

		// A view that still has a window token is already attached, and adding it a second time
		// would fail. So the old window is removed first.
		if(rootView.getWindowToken() != null)
			windowManager.removeView(rootView);
		windowManager.addView(rootView, layoutParams);//here will draw window and within this window draw rootView
		// ACTION_DOWN records the window's y and the finger's screen y. Each ACTION_MOVE sets y to
		// the start plus the finger's travel: start 0, finger from 500 to 620, new y 120. Raw
		// screen coordinates are used because the window moves under the finger. Returning true
		// for DOWN keeps the MOVE events coming.
		toastLayout.setOnTouchListener(new View.OnTouchListener() {
			private int startY;
			private float startRawY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// hide clears rootView, so touch events that arrive after the card is removed are
				// ignored.
				if (rootView == null || windowManager == null
						|| toastLayout == null) {
					return false;
				}
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						startY = layoutParams.y;
						startRawY = event.getRawY();
						break;

					case MotionEvent.ACTION_MOVE:

						layoutParams.y = startY
								+ (int) (event.getRawY() - startRawY);

						windowManager.updateViewLayout(rootView, layoutParams);
						break;
					case MotionEvent.ACTION_UP:

						break;
					default:
						return false;
				}
				return true;
			}
		});

		// The Handler binds to the calling thread's looper, so show must run on a looper thread.
		// A later show cancels this timer and starts its own.
		if (dismissHandler != null)
			dismissHandler.removeCallbacksAndMessages(null);
		dismissHandler = new Handler();
		dismissHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				CallerIdPopup.this.hide();
			}
		}, displayDuration);

	}

	/**
	 * Removes the card only while it is shown. listener.dismiss runs on every call while
	 * windowManager is set, even if the card was already gone, and it needs a non-null listener.
	 */
	public void hide() {
		if (windowManager != null) {
			if (rootView != null && rootView.isShown()) {
				windowManager.removeView(rootView);
				rootView = null;
			}
			System.gc();
			listener.dismiss();
		}
	}


	/**
	 * An inner, non-static class, so each instance is tied to a popup. Within this class only show
	 * throws it.
	 */
	public class NotInitializedException extends Exception {

		public NotInitializedException(String detailMessage) {
			super(detailMessage);
		}
	}

	/**
	 * Updates the names and a circle-cropped photo in the current views without adding the window
	 * again or restarting the dismiss timer. Unlike show, it makes the second name visible again
	 * when one is present.
	 */
	public void refresh(CallerIdDataModel callerIdDataModel) {
		firstNameView.setText(callerIdDataModel.getName());
		if (!TextUtils.isEmpty(callerIdDataModel.getSecondName())) {
			if (secondNameView.getVisibility() != View.VISIBLE)
				secondNameView.setVisibility(View.VISIBLE);
			secondNameView.setText(callerIdDataModel.getSecondName());
		} else {
			secondNameView.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(callerIdDataModel.getImageUrl())) {
			imageLoader.load(callerIdDataModel.getImageUrl())
					.placeholder(R.anim.progress_animation)
					.transform(new CircleTransform()).into(personImage);
		} else {
			imageLoader.load(R.drawable.ic_person_white)
					.placeholder(R.anim.progress_animation)
					.transform(new CircleTransform()).into(personImage);
		}
	}
}
