// Synthetic views of layout activity_lesson_detail: each a findViewById of the same-named id.
package kotlinx.android.synthetic.main.activity_lesson_detail

import android.app.Activity
import androidx.viewpager.widget.ViewPager
import com.ixrivio.kid.R
import com.ixrivio.kid.widgets.LessonThreeVideoPlayer
import com.ixrivio.kid.widgets.ShareLessonImageView
import com.ixrivio.kid.widgets.TitleToolbar
import net.lucode.hackware.magicindicator.MagicIndicator

val Activity.titleBar: TitleToolbar get() = findViewById(R.id.titleBar)
/**
 * Typed LessonThreeVideoPlayer, not the ListVideoPlayer that activity_animate's player returns;
 * which one a file sees follows its import.
 */
val Activity.player: LessonThreeVideoPlayer get() = findViewById(R.id.player)
/**
 * Spelled share_view after its id, while activity_animate has shareView of the same type, since
 * each property takes its id's name.
 */
val Activity.share_view: ShareLessonImageView get() = findViewById(R.id.share_view)
val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
val Activity.tab: MagicIndicator get() = findViewById(R.id.tab)
