// Synthetic views of layout section_comment: each a findViewById of the same-named id.
package kotlinx.android.synthetic.main.section_comment.view

import android.view.View
import android.widget.ImageView
import com.ixrivio.kid.R

val View.avatar: ImageView get() = findViewById(R.id.avatar)
