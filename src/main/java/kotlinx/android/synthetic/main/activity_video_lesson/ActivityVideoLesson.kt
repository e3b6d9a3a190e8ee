// Synthetic views of layout activity_video_lesson: each a findViewById of the same-named id.
package kotlinx.android.synthetic.main.activity_video_lesson

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.R
import com.ixrivio.kid.widgets.LessonThreeVideoPlayer

val Activity.player: LessonThreeVideoPlayer get() = findViewById(R.id.player)
val Activity.recycler: RecyclerView get() = findViewById(R.id.recycler)
val Activity.close: View get() = findViewById(R.id.close)
