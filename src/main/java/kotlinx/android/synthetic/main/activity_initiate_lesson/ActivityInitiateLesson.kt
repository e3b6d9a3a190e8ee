// Synthetic views of layout activity_initiate_lesson: each a findViewById of the same-named id.
package kotlinx.android.synthetic.main.activity_initiate_lesson

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ixrivio.kid.R
import com.ixrivio.kid.widgets.TitleToolbar
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * toolbar is also declared for other layouts in sibling packages; a file gets this one only by
 * importing this package.
 */
val Activity.toolbar: TitleToolbar get() = findViewById(R.id.toolbar)
val Activity.unlock: View get() = findViewById(R.id.unlock)
/**
 * The declared type is cast at the call site, so a view at that id of another class throws
 * ClassCastException.
 */
val Activity.left_text: TextView get() = findViewById(R.id.left_text)
val Activity.right_text: TextView get() = findViewById(R.id.right_text)
val Activity.lesson_image: ImageView get() = findViewById(R.id.lesson_image)
val Activity.received_layout: View get() = findViewById(R.id.received_layout)
val Activity.viewpager: ViewPager get() = findViewById(R.id.viewpager)
val Activity.tab: MagicIndicator get() = findViewById(R.id.tab)
