/*
 * Shows caller information in a floating system overlay window that can appear above other apps
 * and the lock screen. init must run first: it injects the view model, builds the window
 * parameters, inflates the data-bound layout tied to that view model, registers this object as the
 * view model's navigator and adds a vertical drag handler. displayPopup then pushes call data into
 * the view model, re-adds the overlay and schedules closeDialog after popup_dismiss_timeout
 * milliseconds.
 */
package com.dravivio.ui.caller_id

import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.dravivio.BR
import com.dravivio.DraviVio
import com.dravivio.R
import com.dravivio.data.model.others.CallInfoTransferModel
import com.dravivio.utils.OverlayTypeHelper

class CallerIdPopup(val mContext: Context): CallerIdNavigator {
    /**
     * Set only by the injection in init, so any use before init throws
     * UninitializedPropertyAccessException.
     */
    @javax.inject.Inject lateinit var mCallerIdVM: CallerIdViewModel
    var mWindowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private var layoutToast: ConstraintLayout? = null
    /**
     * Null until init; displayPopup and the drag handler dereference it with !!, so they must only
     * run after init.
     */
    private var mParams: WindowManager.LayoutParams? = null
    private lateinit var viewBinding: ViewDataBinding
    private var callerImage: ImageView? = null
    private val TAG = "CallerIdPopup"
    // the dismiss timer of the latest display; a new display cancels it
    private var dismissHandler: Handler? = null

    inner class NotInitializedException(detailMessage: String) : Exception(detailMessage)

    override fun closeDialog() {
        try {
            // Returns quietly when init never ran, and removal happens only while attached, so a
            // second close, such as a timer firing after a manual close, does nothing.
            if (layoutToast == null) return
            if (layoutToast!!.isAttachedToWindow) {
                mWindowManager.removeView(layoutToast!!)
                System.gc()
            }
        } catch (e: Exception) {
            Log.e(TAG,"view not found")
            e.printStackTrace()
        }
    }

    fun init() {

        (mContext.applicationContext as DraviVio).appComponent.inject(this@CallerIdPopup)

        // The window turns the screen on and shows over the keyguard, while NOT_FOCUSABLE and
        // NOT_TOUCH_MODAL pass key input and outside touches to whatever is underneath.
        val flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE

        mParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            OverlayTypeHelper.overlayType(),
            flags,
            PixelFormat.TRANSLUCENT
        )
        viewBinding = DataBindingUtil.inflate(
            LayoutInflater.from(mContext),
            R.layout.layout_caller_id,
            null,
            false
        )
        viewBinding.setVariable(BR.viewModel, mCallerIdVM)
        viewBinding.executePendingBindings()
        mCallerIdVM.setNavigator(this)
        val root = viewBinding.root
        layoutToast = root.findViewById(R.id.rootView)
        callerImage = root.findViewById(R.id.callerImage)

        // With centred gravity, y is an offset from the screen centre, so y = 0 places the popup
        // in the middle.
        mParams!!.gravity = Gravity.CENTER

        // lets the popup be dragged vertically
        layoutToast?.setOnTouchListener(object : View.OnTouchListener {

            private var touchStartWindowY: Int = 0
            private var touchStartRawY: Float = 0f

            override fun onTouch(v: View, event: MotionEvent): Boolean {
                try {
                    if (root == null || mWindowManager == null || layoutToast == null) {
                        return false
                    }

                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // Raw coordinates are screen-based, so they stay stable while the
                            // window moves under the finger.
                            touchStartWindowY = mParams!!.y
                            touchStartRawY = event.rawY
                            return true
                        }
                        MotionEvent.ACTION_UP -> return true
                        MotionEvent.ACTION_MOVE -> {
                            val offsetY = event.rawY - touchStartRawY
                            // Example: start y 0, finger down at rawY 800 and moved to 950 gives
                            // offset 150, so y becomes 150, i.e. 150 px below centre.
                            mParams!!.y = touchStartWindowY + offsetY.toInt()
                            mWindowManager.updateViewLayout(root, mParams)
                            return true
                        }
                    }
                } catch (e: Exception) {
                    Log.d(TAG,"error occurred")
                }
                return false
            }
        })
    }


    /**
     * Milliseconds, 15 seconds by default; it is read at each display, so a change applies from
     * the next display.
     */
    var popup_dismiss_timeout = 15000

    fun updateDataInCallerId(callInfoTransferModel: CallInfoTransferModel) {
        mCallerIdVM.setCallInfo(callInfoTransferModel)

    }

    fun displayPopup(callInfoTransferModel: CallInfoTransferModel) {
        // Locking on this keeps concurrent displays from interleaving the remove, add and timer
        // swap.
        synchronized(this@CallerIdPopup) {
            // Without overlay permission on Android M and later, nothing is shown and the call
            // data is not updated either.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && !Settings.canDrawOverlays(mContext)
            ) {
                return
            }
            updateDataInCallerId(callInfoTransferModel)
            // A non-null token means the view is already added; WindowManager rejects adding the
            // same view twice, so it is removed first.
            if (layoutToast!!.windowToken != null)
                mWindowManager.removeView(layoutToast!!)
            mWindowManager.addView(layoutToast!!, mParams)
            // Showing the popup again cancels the earlier call's timer, so each display gets its
            // full timeout.
            dismissHandler?.removeCallbacksAndMessages(null)
            // The no-argument Handler binds to the calling thread's Looper, so displayPopup must
            // be called from a Looper thread.
            dismissHandler = Handler()
            dismissHandler!!.postDelayed({
                closeDialog()
            }, popup_dismiss_timeout.toLong())
        }
    }
}
