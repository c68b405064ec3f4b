/*
 * Shows one story as a run of frames, each with text, an image, an optional link and an optional
 * button, and reports every view and click to analytics. The story and the full list come from the
 * arguments bundle built by newInstance. onViewCreated reads them before initUi, because initUi
 * uses story at once. resetStory builds a new segmented progress bar at frame 0, and the bar's
 * callbacks move counter and call selectFrame to refill the views. A shared view model reports the
 * current story, so only that fragment plays while the others wait paused at frame 0.
 */
package ru.taltavia.faktura.multibank.ui.fragment.stories_fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.yandex.metrica.YandexMetrica
import jp.shts.android.storiesprogressview.StoriesProgressView
import kotlinx.android.synthetic.main.fragment_story.*
import org.koin.android.ext.android.inject
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.Story
import ru.taltavia.faktura.multibank.model.StoryFrame
import ru.taltavia.faktura.multibank.model.User
import ru.taltavia.faktura.multibank.model.freport.StoryFReport
import ru.taltavia.faktura.multibank.ui.activity.BaseActivity
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment
import ru.taltavia.faktura.multibank.ui.fragment.webwiew_fragment.WebViewFragment
import ru.taltavia.faktura.multibank.ui.view.ViewState
import ru.taltavia.faktura.multibank.util.FakturaApp
import ru.taltavia.faktura.multibank.util.SystemInformation
import ru.taltavia.faktura.multibank.util.deeplink.DeepLinkUtils
import ru.taltavia.faktura.multibank.util.setVisibility

class StoryFragment : DataDroidFragment() {

    /* Info for work with stories */
    private lateinit var story: Story
    private lateinit var storiesList: List<Story>

    /* Work with stories */
    private var counter = 0
    /**
     * Time of the last ACTION_DOWN on a tap zone, compared with the ACTION_UP time to tell a hold
     * from a tap.
     */
    private var pressTime = 0L
    private val storyFragmentViewModel: IStoryFragmentViewModel by inject()
    private var upX = 0f
    private var upY = 0f
    private var downX = 0f
    private var downY = 0f

    /* Ui */
    private var viewState: ViewState? = null
    /**
     * Progress bar now attached to story_screen; resetStory replaces it each time, so every caller
     * reaches the current one through this field.
     */
    private lateinit var newStories: StoriesProgressView
    /**
     * Tells resetStory whether newStories holds a bar yet; on the first call that field is still
     * uninitialized and must not be read.
     */
    private var isFirstStories = true
    private val glide: RequestManager = Glide.with(FakturaApp.getContext())

    override fun getViewState(): ViewState? {
        return viewState
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        val root: View = inflater.inflate(R.layout.fragment_story, container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both arguments are required: a missing key throws at !!.
        arguments?.let {
            story = it.getParcelable(STORY_KEY)!!
            storiesList = it.getParcelableArrayList(STORY_LIST_KEY)!!
        }

        viewState = ViewState(view, savedInstanceState, false)
        initUi()
    }

    /**
     * Инициализация интерфейса
     */
    private fun initUi() {

        // Frame 0 is prepared paused, so a story stays still until the view model names it
        // current.
        resetStory(false)

        // Each reported story rebuilds this bar at frame 0: it plays only if it equals this
        // fragment's story and otherwise stays paused; null changes nothing.
        storyFragmentViewModel.currentStoryData().observe(viewLifecycleOwner, Observer { currentStory ->
            if (currentStory != null) {
                if (story == currentStory) {
                    resetStory(true)
                } else {
                    resetStory(false)
                    newStories.pause()
                }
            }
        })

        closeButton.setOnClickListener {
            // counter indexes the frame on screen, so the close is logged against it.
            logEvent(story.storyFrames[counter], "story.close")
            onBackPressed()
        }

        setTouchListener()
    }

    /**
     * Пересоздание индикатора прогресса для текущей истории
     */
    private fun resetStory(isPlay: Boolean) {
        // counter and the bar restart together, since onNext and onPrev step counter by one per
        // segment and would drift from a stale bar.
        counter = 0
        selectFrame(story.storyFrames[counter])
        // The new bar copies the margins of the layout's original stories view so it lands in the
        // same place.
        val layoutParams = stories.layoutParams as ViewGroup.MarginLayoutParams
        story_screen.removeView(stories)
        if (isFirstStories) {
            isFirstStories = false
        } else {
            story_screen.removeView(newStories)
        }
        newStories = StoriesProgressView(context)
        newStories.layoutParams = layoutParams
        story_screen.addView(newStories)
        newStories.setStoriesListener(storiesListener)
        updateSettings(story)
        if (isPlay) {
            newStories.startStories()
        }
    }

    private fun updateSettings(story: Story) {
        // One segment per frame, each STORY_TIME long: a 3-frame story runs 15 s if never paused.
        newStories.setStoriesCount(story.storyFrames.size)
        newStories.setStoryDuration(STORY_TIME)
    }

    private fun setTouchListener() {
        // Reverse and skip tap zones move the bar one segment, which calls onPrev or onNext; the
        // shared touch listener pauses during the press.
        reverse.setOnClickListener {
            newStories.reverse()
        }
        reverse.setOnTouchListener(onTouchListener)

        skip.setOnClickListener {
            newStories.skip()
        }
        skip.setOnTouchListener(onTouchListener)
    }

    /**
     * Обновление контента с картинками
     */
    private fun selectFrame(storyFrame: StoryFrame) {
        // Every frame shown, from resetStory or the bar's callbacks, is logged as story.view.
        logEvent(storyFrame, "story.view")
        title.setText(storyFrame.title)
        text.setText(storyFrame.text)

        // TODO: необходимо перенести в стили
        title.setTextColor(storyFrame.textColor)
        text.setTextColor(storyFrame.textColor)
        link.setTextColor(storyFrame.textColor)

        link.setText(storyFrame.linkText)
        link.setOnClickListener {
            logEvent(storyFrame, "story.link.click", storyFrame.linkUrl.orEmpty())
            val webViewFragment = WebViewFragment.newInstance(storyFrame.linkUrl, R.string.empty_string, false)
            webViewFragment.setClientWithPDFAndRedirect(true)
            innerClick(webViewFragment)
        }

        button.setVisibility(if (storyFrame.isButtonVisible) View.VISIBLE else View.GONE)
        button.setText(storyFrame.buttonText)

        // TODO: необходимо перенести в стили
        button.setTextColor(storyFrame.buttonTextColor)
        button.setBackgroundColor(storyFrame.buttonBackgroundColor)
        // The button target is buttonUrl unless it is null, empty or the text "null"; then
        // buttonUri is used. For example, buttonUrl "null" and buttonUri "x" give "x".
        val link: String? = if (storyFrame.buttonUrl.isNullOrEmpty() || storyFrame.buttonUrl == NULL_STRING) storyFrame.buttonUri else storyFrame.buttonUrl
        // With no usable target the button is hidden even when isButtonVisible is true.
        if (link.isNullOrEmpty() || link == NULL_STRING) {
            button.setVisibility(false)
        } else {
            button.setOnClickListener {
                logEvent(storyFrame, "story.button.click", link)
                // Links containing the app's own host go to DeepLinkUtils for an in-app screen,
                // and nothing opens if it returns no fragment; other links open in a
                // WebViewFragment.
                if (link.contains(resources.getString(R.string.link_host))) {
                    val fragment: Fragment? = DeepLinkUtils.getFragmentByLink(Uri.parse(link), context)
                    if (fragment != null) {
                        (lifecycleActivity as BaseActivity).innerClick(fragment, null)
                    }
                } else {
                    val webViewFragment = WebViewFragment.newInstance(link, R.string.empty_string, false)
                    webViewFragment.setClientWithPDFAndRedirect(true)
                    innerClick(webViewFragment) }
            }
        }

        // A solid colour fills the image while loading and on error.
        glide.load(storyFrame.pictureUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .fitCenter()
                .centerCrop()
                .error(R.color.new_app_E7EAED)
                .placeholder(R.color.new_app_E7EAED)
                .into(image)
    }

    /**
     * Реализация интейфейса для событий касания левой и правой стороны
     */
    private val storiesListener: StoriesProgressView.StoriesListener = object : StoriesProgressView.StoriesListener {
        override fun onNext() {
            // Stops at the last frame: with 4 frames counter ends at 3, and the end of the story
            // is left to onComplete.
            if (counter < story.storyFrames.size - 1) {
                selectFrame(story.storyFrames[++counter])
            }
        }

        override fun onPrev() {
            // Frame 0 has no previous frame, so counter never goes below 0.
            if (1 <= counter) {
                selectFrame(story.storyFrames[--counter])
            }
        }

        override fun onComplete() {
            // Hands the end of the story to the view model; this fragment does not move to another
            // story itself.
            this@StoryFragment.storyFragmentViewModel.onComplete()
        }
    }

    /**
     * Реализация интейфейса для события удерживания в разное время для левой и правой стороны
     */
    private val onTouchListener: View.OnTouchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when (event.action) {
                // Returning false on down lets the click listener still fire on release.
                MotionEvent.ACTION_DOWN -> {
                    pressTime = System.currentTimeMillis()
                    newStories.pause()
                    downX = event.x
                    downY = event.y
                    return false
                }
                MotionEvent.ACTION_UP -> {
                    val now = System.currentTimeMillis()
                    newStories.resume()
                    upX = event.x
                    upY = event.y
                    // A release after more than TIME_LIMIT is consumed, so no click follows. An
                    // 800 ms hold only resumes the bar, while a 200 ms tap also skips or reverses.
                    return TIME_LIMIT < now - pressTime
                }
            }
            // Moves and cancels leave the bar unchanged.
            return false
        }
    }

    /**
     * Builds storyNumber → {1-based story index → {frameNumber → {1-based frame index → user id,
     * frameTitle, frameTotal}, storyTotal, storyTitle, plus linkURL or buttonURL for clicks}}.
     */
    private fun logEvent(storyFrame: StoryFrame, eventName: String, link: String = "") {
        val eventParam: HashMap<String, Any> = HashMap()
        val currentFrame: StoryFrame? = story.storyFrames.firstOrNull { it == storyFrame }
        val frameParam: HashMap<String, Any> = HashMap()
        // Positions come from equality search plus one: the first frame gets key "1", and a frame
        // not found gets "0".
        frameParam[(story.storyFrames.indexOf(currentFrame) + 1).toString()] = User.USER_ID
        frameParam["frameTitle"] = storyFrame.title ?: ""
        frameParam["frameTotal"] = story.storyFrames.size
        eventParam["frameNumber"] = frameParam
        eventParam["storyTotal"] = storiesList.size
        eventParam["storyTitle"] = story.previewTitle

        when (eventName) {
            "story.link.click" -> eventParam["linkURL"] = link
            "story.button.click" -> eventParam["buttonURL"] = link
        }

        val eventMetricaParam: HashMap<String, Any> = HashMap()
        val currentStory = storiesList.firstOrNull { it == story }
        // If the story is not in the list, storyNumber is left out and Metrica gets an empty map.
        if (storiesList.indexOf(currentStory) != -1) {
            eventMetricaParam["storyNumber"] = mapOf((storiesList.indexOf(currentStory) + 1)
                    .toString() to eventParam)
        }

        // Metrica depends on a global flag, while the FReport below is sent on every call.
        if (FakturaApp.isEnableAppMetrica) {
            YandexMetrica.reportEvent(eventName, eventMetricaParam)
        }

        val imei = SystemInformation.getDeviceInternationalMobileEquipmentIdentity(context)
        sendFReportData(StoryFReport(eventName, imei, storyFrame, story, storiesList, link))
    }

    companion object {
        /**
         * STORY_TIME is per frame and TIME_LIMIT is the press length beyond which a release counts
         * as a hold, both in milliseconds.
         */
        const val STORY_TIME = 5000L
        const val TIME_LIMIT = 500L
        const val STORY_KEY = "storyKey"
        const val STORY_LIST_KEY = "storyListKey"
        const val NULL_STRING = "null"

        fun newInstance(story: Story, stories: List<Story>): StoryFragment {
            val fragment = StoryFragment()
            val args = Bundle()
            args.putParcelable(STORY_KEY, story)
            // The cast needs the caller's list to be an ArrayList; any other List type throws
            // ClassCastException here.
            args.putParcelableArrayList(STORY_LIST_KEY, stories as ArrayList<Story>)
            fragment.arguments = args
            return fragment
        }
    }
}
