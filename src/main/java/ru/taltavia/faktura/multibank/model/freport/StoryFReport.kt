/*
 * Carries one story event report, turns it into request parameters and can travel in an Android
 * Parcel. appendParametrs derives 1-based positions of the frame within its story and of the story
 * within the list. Button and link click events also send the URL, under a parameter name chosen
 * by the event name. writeToParcel and createFromParcel must keep the same order: two strings, two
 * parcelables, a count with that many stories, then the optional link.
 */
package ru.taltavia.faktura.multibank.model.freport

import android.os.Parcel
import android.os.Parcelable

import ru.taltavia.faktura.multibank.api.datadroid.request.Request
import ru.taltavia.faktura.multibank.model.Story
import ru.taltavia.faktura.multibank.model.StoryFrame
import ru.taltavia.faktura.multibank.model.User

class StoryFReport(
    val eventName: String,
    val deviceID: String,
    val storyFrame: StoryFrame,
    val story: Story,
    val storiesList: List<Story>,
    val linkURL: String? = null
) : FReportParams {
    companion object {
        @Suppress("unused")
        @JvmField
        val CREATOR: Parcelable.Creator<StoryFReport> = Creator()
    }

    class Creator : Parcelable.Creator<StoryFReport> {
        override fun createFromParcel(source: Parcel): StoryFReport {
            val eventName = source.readString()
            val deviceID = source.readString()
            val storyFrame = source.readParcelable<StoryFrame?>(
                StoryFReport::class.java.classLoader
            )
            val story = source.readParcelable<Story?>(StoryFReport::class.java.classLoader)
            // The count read here is the one written from storiesList.size, so exactly that many
            // stories are read. A count of 0 gives an empty list.
            val storyList = mutableListOf<Story?>().apply {
                repeat(source.readInt()) {
                    add(source.readParcelable(StoryFReport::class.java.classLoader))
                }
            }
            val linkURL = source.readString()

            // Any of the four required values read back as null makes the !! throw a
            // NullPointerException.
            return StoryFReport(eventName!!, deviceID!!, storyFrame!!, story!!, storyList as List<Story>, linkURL)
        }

        override fun newArray(size: Int): Array<StoryFReport?> = arrayOfNulls(size)
    }

    override fun appendParametrs(request: Request) {
        request.appendParameter("userID", User.USER_ID)
        request.appendParameter("deviceID", deviceID)
        // indexOf returns -1 when the frame is absent, which becomes 0 here. The third of five
        // frames gives frameNumber 3 and frameTotal 5, and storyNumber works the same way.
        request.appendParameter("frameNumber", story.storyFrames.indexOf(storyFrame) + 1)
        request.appendParameter("frameTotal", story.storyFrames.size)
        request.appendParameter("storyNumber", storiesList.indexOf(story) + 1)
        request.appendParameter("storyTotal", storiesList.size)
        request.appendParameter("storyTitle", story.previewTitle)
        // Any other event name sends no URL parameter.
        when (eventName) {
            "story.button.click" -> request.appendParameter("buttonURL", linkURL)
            "story.link.click" -> request.appendParameter("linkURL", linkURL)
        }
    }

    /**
     * The event name doubles as the action code.
     */
    override fun getActionCode(): String = eventName

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(eventName)
        dest.writeString(deviceID)
        dest.writeParcelable(storyFrame, flags)
        dest.writeParcelable(story, flags)
        dest.writeInt(storiesList.size)
        storiesList.forEach { dest.writeParcelable(it, flags) }
        dest.writeString(linkURL)
    }
}
