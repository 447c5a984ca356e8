package dranevik.language.germany.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import dranevik.language.germany.R
import dranevik.language.germany.model.pojo.Lesson
import dranevik.language.germany.utils.NativeAds

/**
 * Adapter for the lesson list; each row shows a title and an icon looked up by name.
 */
class LessonAdapter
/**
 * Constructor used to assign the fields
 * @param context The calling context to get resources, etc...
 */
(private val context: Context,
 // Fields
 private val lessons: List<Lesson>
) : RecyclerView.Adapter<LessonAdapter.LessonViewHolder>() {
    // Null until setLessonClickListener is called; clicks are ignored until then.
    private var lessonClickListener: LessonClickListener? = null

    /**
     * Method used to retrieve lesson clicking
     * into another class if necessary
     */
    interface LessonClickListener {
        fun onLessonClick(lesson: Lesson)
    }

    /**
     * Method used to get interface for callback
     * @param lessonRecyclerClick Interface to be used
     */
    fun setLessonClickListener(lessonRecyclerClick: LessonClickListener) {
        // Only one listener is kept; a new one replaces the previous.
        lessonClickListener = lessonRecyclerClick
    }

    override fun getItemCount(): Int {
        return lessons.size
    }

    // Each position is its own view type, so onCreateViewHolder can tell every sixth row
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): LessonViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_lesson, viewGroup, false)
        val adsContainer = view.findViewById<FrameLayout>(R.id.adsContainer)

        //Add Ads for each 6 times show lessons
        if ((viewType + 1) % 6 == 0) {
            NativeAds.loadFbSmallBannerAd(context, adsContainer, R.string.adsFb_ListLesson, R.string.adsGg_ListLesson)
        }

        return LessonViewHolder(view)
    }

    override fun onBindViewHolder(holder: LessonViewHolder, position: Int) {
        val lesson = lessons[position]
        //name of category
        val tvTitle = holder.itemView.findViewById<TextView>(R.id.tvCategoryVocabulary)
        // The lesson description is used as a drawable resource name; getIdentifier returns 0 when
        // no drawable has that name, and such a lesson is listed without an icon.
        val drawableId = context.resources.getIdentifier(lesson.description, "drawable", context.packageName)
        tvTitle.text = lesson.translatedTitle

        //set icon for lesson
        val imgTopic = holder.itemView.findViewById<ImageView>(R.id.imgTopic)
        if (drawableId != 0) Picasso.with(context).load(drawableId).into(imgTopic)
    }

    /**
     * [ViewHolder] containing the lesson views
     */
    inner class LessonViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        init {

            // Set object clicking listener
            v.setOnClickListener { if (lessonClickListener != null) lessonClickListener!!.onLessonClick(lessons[adapterPosition]) }
        }

    }
}
