/*
 * Shows a scripted chat in a RecyclerView with three row kinds: bot messages, user messages, and a
 * "searching" placeholder with three pulsing dots. addMessage appends a message and refreshes the
 * whole list through a Handler callback. When a bot message arrives, any placeholder rows are
 * removed first. If the placeholder has been on screen for less than a second, the refresh is
 * delayed so the dots stay visible for that minimum. timeStartAnim links the two sides: it is
 * stamped when a placeholder row is bound and read when the next bot message comes in.
 */
package ru.taltavia.faktura.multibank.ui.fragment.payment_for_services_fragment

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Calendar

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.ChatBotMessage

class ChatBotImitationAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Length of one fade pass of a dot, in milliseconds. The same value is the delay before the
     * later dots start.
     */
    private val ANIM_DURATION = 500L
    /**
     * Shortest time, in milliseconds, that the searching placeholder should stay visible before a
     * bot reply replaces it.
     */
    private val MIN_TIME_ANIM_SEARCH = 1000L

    private val listMessages = arrayListOf<ChatBotMessage>()

    /**
     * Epoch milliseconds at which a placeholder row was last bound, or null when no timer is
     * running.
     */
    private var timeStartAnim: Long? = null
    private val BOT_TYPE = 1
    private val USER_TYPE = 2
    private val BOT_SEARCH = 3

    /**
     * A null message is ignored. The no-argument Handler posts to the calling thread's Looper, so
     * this must run on a thread that has one, normally the main thread.
     */
    fun addMessage(message: ChatBotMessage?) {
        var mDelay = 0L
        message?.let {
            if (it.isBot) {
                // removeAll returns true only when at least one placeholder was actually removed.
                // User messages and bot messages with no placeholder in the list skip the delay
                // logic.
                if (listMessages.removeAll { it.isAnimSearch }) {
                    val timeAnim = timeAnimLessThenMin()
                    if (timeAnim) {
                        // Example: placeholder bound at 10000 ms, reply at 10300 ms gives 300 ms
                        // elapsed, which is under 1000, so the refresh waits 700 ms.
                        mDelay = getLeftAnimSearchTime()
                        // Cleared so the next placeholder starts a fresh timer.
                        timeStartAnim = null
                    }
                }
            }
            listMessages.add(it)
            // The list already holds the new message, but the RecyclerView learns of it only when
            // this delayed refresh runs.
            Handler().postDelayed({ notifyDataSetChanged() }, mDelay)
        }
    }

    private fun timeAnimLessThenMin(): Boolean {
        // With no bound placeholder (null), the answer is false, so no delay is applied.
        return timeStartAnim?.let {
            val now = Calendar.getInstance().time.time
            return now - it < MIN_TIME_ANIM_SEARCH
        } ?: false
    }

    private fun getLeftAnimSearchTime(): Long {
        return if (timeStartAnim == null) {
            0L
        } else {
            // Only called after timeAnimLessThenMin returned true, so the result is between 0 and
            // MIN_TIME_ANIM_SEARCH.
            MIN_TIME_ANIM_SEARCH - (Calendar.getInstance().time.time - timeStartAnim!!)
        }
    }

    /**
     * Bot and user rows share the ViewHolder class and differ only in the inflated layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == BOT_SEARCH) {
            ViewHolderAnimSearch(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_bot_imitation_search_item, parent, false)
            )
        } else if (viewType == BOT_TYPE) {
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_bot_imitation_item, parent, false)
            )
        } else {
            ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_user_item, parent, false)
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The placeholder flag is checked before isBot, so a placeholder row always gets the
        // search layout.
        return if (listMessages[position].isAnimSearch) {
            BOT_SEARCH
        } else if (listMessages[position].isBot) {
            BOT_TYPE
        } else {
            USER_TYPE
        }
    }

    override fun getItemCount(): Int {
        return listMessages.size
    }

    /**
     * Binding a placeholder row both starts its animation and restarts the minimum-display timer.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.setMessage(listMessages[position])
        }
        if (holder is ViewHolderAnimSearch) {
            holder.startAnim()
        }
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val messageItem = itemView.findViewById<TextView>(R.id.text_chat_bot_imitation)

        //TODO грязный хак для правильносго отображения облаков из-за ширины текста
        private val fakeMessageItemForCloud =
            itemView.findViewById<TextView>(R.id.fake_text_for_cloud)

        /**
         * A resource id in messageInt takes precedence over messageText. The same text goes into
         * both views so they stay in step.
         */
        fun setMessage(message: ChatBotMessage) {
            message.messageInt?.let {
                messageItem.setText(it)
                fakeMessageItemForCloud.setText(it)
            } ?: run {
                messageItem.text = message.messageText
                fakeMessageItemForCloud.text = message.messageText
            }
        }
    }

    inner class ViewHolderAnimSearch(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val firstEllipse = itemView.findViewById<ImageView>(R.id.first_anim_ellipse)
        val secondEllipse = itemView.findViewById<ImageView>(R.id.second_anim_ellipse)
        val thirdEllipse = itemView.findViewById<ImageView>(R.id.third_anim_ellipse)

        fun startAnim() {
            // Restamped on every bind, so rebinding the placeholder pushes its minimum display
            // window forward.
            timeStartAnim = Calendar.getInstance().time.time
            fader(firstEllipse)
            Handler().postDelayed({ fader(secondEllipse) }, ANIM_DURATION)
            Handler().postDelayed({ fader(thirdEllipse) }, ANIM_DURATION)
        }

        internal fun fader(imageView: ImageView) {
            // Fades alpha from 1 to 0.2 and, with REVERSE and infinite repeats (-1), back again
            // endlessly.
            val fadeOut = ObjectAnimator.ofFloat(imageView, View.ALPHA, 1f, 0.2f)
            fadeOut.repeatCount = -1
            fadeOut.duration = ANIM_DURATION
            fadeOut.repeatMode = ObjectAnimator.REVERSE
            fadeOut.start()
        }

    }
}
