// Synthetic views of layout activity_music: each a findViewById of the same-named id.
package kotlinx.android.synthetic.main.activity_music

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.R
import com.ixrivio.kid.widgets.TitleToolbar
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * Every read repeats findViewById; nothing is cached between reads.
 */
val Activity.toolbar: TitleToolbar get() = findViewById(R.id.toolbar)
/**
 * typeOneLayout and typeTwoLayout are plain Views, usable for visibility and clicks only unless
 * cast.
 */
val Activity.typeOneLayout: View get() = findViewById(R.id.typeOneLayout)
val Activity.typeTwoLayout: View get() = findViewById(R.id.typeTwoLayout)
/**
 * Shares its name with recycler in activity_animate, but the separate packages let both exist.
 */
val Activity.recycler: RecyclerView get() = findViewById(R.id.recycler)
val Activity.tabLayout: MagicIndicator get() = findViewById(R.id.tabLayout)
/**
 * The transport buttons, play_btn to lesson_btn, are typed View, which is enough for click
 * listeners.
 */
val Activity.play_btn: View get() = findViewById(R.id.play_btn)
val Activity.next_btn: View get() = findViewById(R.id.next_btn)
val Activity.prev_btn: View get() = findViewById(R.id.prev_btn)
val Activity.fr_btn: View get() = findViewById(R.id.fr_btn)
val Activity.ff_btn: View get() = findViewById(R.id.ff_btn)
val Activity.lesson_btn: View get() = findViewById(R.id.lesson_btn)
/**
 * Typed SeekBar, so its progress and max can be set without a cast.
 */
val Activity.player_progress: SeekBar get() = findViewById(R.id.player_progress)
val Activity.play_mode: TextView get() = findViewById(R.id.play_mode)
val Activity.song_title: TextView get() = findViewById(R.id.song_title)
val Activity.song_desc: TextView get() = findViewById(R.id.song_desc)
/**
 * Typed ImageView, so image loaders can target it directly.
 */
val Activity.cover: ImageView get() = findViewById(R.id.cover)
