package ru.taltavia.faktura.multibank.util

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * Resizes an activity's content view when the soft keyboard opens or closes, and publishes the
 * keyboard state through a flag and LiveData. It adds itself as a lifecycle observer when
 * constructed, so its keyboard listener is unregistered on ON_DESTROY. addKeyboardLisner registers
 * one listener per instance. On each visibility change the listener records the state; unless
 * listener-only mode is set, it also sets the content view's height and margins; then it calls the
 * optional callback. revertViewPartametr hides the keyboard and restores the height saved when the
 * keyboard last opened.
 */
class ViewResizeUtils(val lifecycle: Lifecycle) : LifecycleObserver {
    private var keyboardLisner: Unregistrar? = null
    private var keybordCallBack: KeybordCallBack? = null
    /**
     * Holds the last visibility reported by the listener; false until the first event.
     */
    var isOpenKeybord: Boolean = false
    private var isOnlyKeybordListener: Boolean = false
    /**
     * Holds the content height captured when the keyboard opens. It stays 0 until the first open
     * and is used to restore the layout.
     */
    private var heightView: Int = 0
    val isOpenKeybordLiveData: MutableLiveData<Boolean> = MutableLiveData()

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Only the first call registers a listener. Later calls on the same instance are ignored, even
     * with a different activity.
     */
    fun addKeyboardLisner(activity: Activity) {
        FakturaApp.crashlytics.log("tag test chatActivity name : $activity")
        if (keyboardLisner == null) {
            keyboardLisner = KeyboardVisibilityEvent.registerEventListener(activity) { isOpen ->
                isOpenKeybord = isOpen
                isOpenKeybordLiveData.value = isOpen

                // Listener-only mode skips all resizing, but the state fields and the callback are
                // still updated.
                if (!isOnlyKeybordListener) {
                    FakturaApp.crashlytics.log("tag test chatisOpen : $isOpen")
                    FakturaApp.crashlytics.log("tag test chatheightView : $heightView")
                    // Padding starts at the saved height, so on close the view goes back to
                    // heightView with zero margins.
                    val rows = intArrayOf(heightView)
                    var padding = rows[0]

                    val mRootWindow = activity.window
                    val mRootView = mRootWindow.decorView.findViewById<View>(android.R.id.content)
                    FakturaApp.crashlytics.log("tag test chatmRootWindow : $mRootWindow")
                    FakturaApp.crashlytics.log("tag test chatmRootView : $mRootView")

                    val outRect = Rect()
                    var marginTop = 0
                    var marginBottom = 0
                    if (isOpen) {
                        val view = mRootWindow.decorView
                        // The height is saved before resizing so that closing, or
                        // revertViewPartametr, can restore it.
                        heightView = mRootView.height
                        view.getWindowVisibleDisplayFrame(outRect)
                        // The bottom of the visible frame becomes the new height. For example, a
                        // 1920 px root whose visible frame ends at 1100 gets height 1100.
                        val newHeight = outRect.bottom
                        padding = newHeight
                        FakturaApp.crashlytics.log("tag test chatview : $view")
                        FakturaApp.crashlytics.log("tag test chatheightView : $heightView")
                        FakturaApp.crashlytics.log("tag test chatnewHeight : $newHeight")
                        // On API 23 and below, a top margin of root height minus new height minus
                        // status bar height is also applied, with the status bar height as the
                        // bottom margin.
                        if (Build.VERSION.SDK_INT <= 23) {
                            FakturaApp.crashlytics.log("tag test chatНа всякий случай!")
                            marginTop =
                                    mRootView.height - padding - getStatusBarHeight(activity)
                            marginBottom = getStatusBarHeight(activity)
                        }
                    }
                    setLayoutParams(mRootView, padding, marginTop, marginBottom)
                }
                // The callback runs in both modes, after any resizing.
                keybordCallBack?.changeKeybordState()

            }
        }
    }

    /**
     * The mode and callback fields are updated on every call, and the listener reads them on each
     * event. So a later call can change its behavior, even though only the first call registers a
     * listener.
     */
    fun addKeyboardLisner(
        activity: Activity,
        isOnlyKeybordListener: Boolean,
        keybordCallBack: KeybordCallBack?
    ) {
        this.isOnlyKeybordListener = isOnlyKeybordListener
        this.keybordCallBack = keybordCallBack
        addKeyboardLisner(activity)
    }

    private fun setLayoutParams(
        mRootView: View,
        padding: Int,
        marginTop: Int,
        marginBottom: Int
    ) {
        FakturaApp.crashlytics.log("tag test chatprivate fun setLayoutParams: ")
        FakturaApp.crashlytics.log("tag test chatheightView : $padding")
        FakturaApp.crashlytics.log("tag test chatmarginTop : $marginTop")
        FakturaApp.crashlytics.log("tag test chatmarginBottom : $marginBottom")

        // The cast requires LinearLayout params on the content view; any other params type throws
        // ClassCastException.
        val layoutParams =
            mRootView.layoutParams as LinearLayout.LayoutParams
        layoutParams.height = padding
        layoutParams.topMargin = marginTop
        layoutParams.bottomMargin = marginBottom
        // Assigning the params back makes the view lay itself out again with the new size.
        mRootView.layoutParams = layoutParams
        FakturaApp.crashlytics.recordException(RuntimeException("tag test chat"))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun unregisterKeyboardLisner() {
        keyboardLisner?.unregister()
    }

    fun revertViewPartametr(activity: Activity) {
        UiUtils.hideKeyboard(activity)

        val mRootWindow = activity.window
        val mRootView = mRootWindow.decorView.findViewById<View>(android.R.id.content)
        val layoutParams =
            mRootView.layoutParams as LinearLayout.LayoutParams
        layoutParams.topMargin = 0
        layoutParams.bottomMargin = 0
        // Height is restored only if a keyboard opening was seen; otherwise only the margins are
        // reset.
        if (heightView != 0) {
            val padding = heightView
            layoutParams.height = padding
        }
        mRootView.layoutParams = layoutParams
    }

    /**
     * Uses the top of the window's visible display frame as the status bar height.
     */
    private fun getStatusBarHeight(activity: Activity): Int {
        val rectangle = Rect()
        val window = activity.window
        window.decorView.getWindowVisibleDisplayFrame(rectangle)
        return rectangle.top
    }

    /**
     * Notified after every keyboard visibility change, whether or not the view was resized.
     */
    interface KeybordCallBack {
        fun changeKeybordState()
    }
}
