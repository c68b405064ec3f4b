/*
 * Shows story previews in a RecyclerView. Each row gets the title with its colour, an unread
 * marker and a preview image loaded by Glide, and a tap reports the row position through Callback.
 * The list is replaced through the items setter or emptied by clear, and both redraw every row.
 */
package ru.taltavia.faktura.multibank.ui.fragment.main_page_fragment

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.util.ArrayList

import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.Story
import ru.taltavia.faktura.multibank.util.FakturaApp

class StoryAdapter(
    private val callback: Callback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The setter keeps a reference to the given list rather than a copy, then redraws all rows.
     */
    var items: ArrayList<Story> = arrayListOf()
        @SuppressLint("NotifyDataSetChanged")
        set(data) {
            field = data
            notifyDataSetChanged()
        }

    /**
     * One Glide request manager is created per adapter from FakturaApp's context and shared by all
     * rows.
     */
    private val glide: RequestManager = Glide.with(FakturaApp.getContext())

    /**
     * Empties the held list in place, so the list last passed to the setter is also emptied for
     * its owner.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    class StoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Receives the adapter position of the tapped story.
     */
    interface Callback {
        fun selectItem(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StoryHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_story, parent, false)
        )
    }
    
    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val story = items[position]

        // Sets every view on each bind, since recycled rows keep values from earlier stories. The
        // image is cached on disk as source data and shows the same colour while loading and on
        // failure.
        with(holder.itemView) {
            // Captures the position at bind time; this stays correct because every list change
            // redraws all rows.
            setOnClickListener { callback.selectItem(position) }

            findViewById<TextView>(R.id.story_title).also {
                it.text = story.previewTitle
            }.also {
                findViewById<TextView>(R.id.story_title).setTextColor(story.getPreviewTitleColor())
            }

            findViewById<ImageView>(R.id.story_marker).also {
                // The marker shows only for unread stories; GONE also frees its space in the
                // layout.
                it.visibility = if (story.isRead) View.GONE else View.VISIBLE
            }

            /*  вывод скалированого изображения */
            glide.load(story.previewUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .fitCenter()
                .centerCrop()
                .error(R.color.new_app_E7EAED)
                .placeholder(R.color.new_app_E7EAED)
                .into(findViewById<ImageView>(R.id.story_image))
        }
    }
    
}
