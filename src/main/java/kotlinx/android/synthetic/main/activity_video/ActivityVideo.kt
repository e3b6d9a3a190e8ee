// Synthetic views of layout activity_video: each a findViewById of the same-named id.
package kotlinx.android.synthetic.main.activity_video

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.R
import com.ixrivio.kid.widgets.ListVideoPlayer
import com.ixrivio.kid.widgets.TitleToolbar
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * Not cached: every read runs findViewById again, so the lookup is repeated on each use and always
 * finds whichever view currently holds the id.
 */
val Activity.player: ListVideoPlayer get() = findViewById(R.id.player)
val Activity.toolbar: TitleToolbar get() = findViewById(R.id.toolbar)
val Activity.typeOneLayout: View get() = findViewById(R.id.typeOneLayout)
val Activity.typeTwoLayout: View get() = findViewById(R.id.typeTwoLayout)
/**
 * player and recycler are also declared, with other types, in the activity_video_lesson package;
 * the import at the call site decides which getter is used.
 */
val Activity.recycler: RecyclerView get() = findViewById(R.id.recycler)
val Activity.tabLayout: MagicIndicator get() = findViewById(R.id.tabLayout)
