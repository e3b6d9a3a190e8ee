// Synthetic views of layout item_child_rearing_expert: each a findViewById of the same-named id.
package kotlinx.android.synthetic.main.item_child_rearing_expert.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixrivio.kid.R

/**
 * These extend View, not Activity: the search runs under the given view, such as one inflated
 * item, so each item finds its own children.
 */
val View.photo_view: ImageView get() = findViewById(R.id.photo_view)
val View.type_view: ImageView get() = findViewById(R.id.type_view)
val View.title_name: TextView get() = findViewById(R.id.title_name)
val View.sub_title: TextView get() = findViewById(R.id.sub_title)
/**
 * section_comment's package declares avatar again with the same id and type, so either import
 * finds the same view.
 */
val View.avatar: ImageView get() = findViewById(R.id.avatar)
val View.view_count: TextView get() = findViewById(R.id.view_count)
