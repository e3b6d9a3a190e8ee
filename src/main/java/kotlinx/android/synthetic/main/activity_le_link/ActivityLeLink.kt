// Synthetic views of layout activity_le_link: each a findViewById of the same-named id.
package kotlinx.android.synthetic.main.activity_le_link

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.ixrivio.kid.R
import com.ixrivio.kid.widgets.TitleToolbar

val Activity.refresh: View get() = findViewById(R.id.refresh)
val Activity.recycler: RecyclerView get() = findViewById(R.id.recycler)
val Activity.cannotFound: View get() = findViewById(R.id.cannotFound)
val Activity.toolbar: TitleToolbar get() = findViewById(R.id.toolbar)
val Activity.loadingView: View get() = findViewById(R.id.loadingView)
