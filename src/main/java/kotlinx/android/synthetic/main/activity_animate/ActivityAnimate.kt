// Synthetic views of layout activity_animate: each a findViewById of the same-named id.
package kotlinx.android.synthetic.main.activity_animate

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.R
import com.ixrivio.kid.widgets.ListVideoPlayer
import com.ixrivio.kid.widgets.ShareLessonImageView
import com.ixrivio.kid.widgets.TitleToolbar

/**
 * Each getter calls findViewById on every read, caching nothing, so reads find no view until the
 * activity's content holds this layout.
 */
val Activity.recycler: RecyclerView get() = findViewById(R.id.recycler)
/**
 * Same name as player in activity_lesson_detail but another type; the import chooses which.
 */
val Activity.player: ListVideoPlayer get() = findViewById(R.id.player)
val Activity.toolbar: TitleToolbar get() = findViewById(R.id.toolbar)
val Activity.ivAd: View get() = findViewById(R.id.ivAd)
val Activity.llContent: View get() = findViewById(R.id.llContent)
val Activity.shareView: ShareLessonImageView get() = findViewById(R.id.shareView)
