/*
 * Places three SearchItemRecyclerView instances in a real MainActivity and checks the layout each
 * picks for a station. One widescreen row gives a horizontal snapping list, two square rows a
 * two-span horizontal snapping grid, and no station no layout manager. A dispatching MockWebServer
 * serves a coloured PNG per episode so the art can load. The screen is then rendered to a file,
 * and disposing the shared DisposableRegistry detaches both adapters.
 */
package search

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.TransitionDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.datasource.idleUntil
import app.schedule.adapter.png
import com.github.rubensousa.gravitysnaphelper.GravitySnapHelper
import com.renvolia.templateapp.MainActivity
import com.renvolia.templateapp.R
import com.renvolia.templateapp.core.schedule.Episode
import com.renvolia.templateapp.core.startup.Startup
import com.renvolia.templateapp.view.adapter.search.SearchItemRecyclerView
import disposables.DisposableRegistry
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import com.bumptech.glide.Glide
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class SearchLayoutConfiguratorTest {
    private val colors = listOf(Color.RED, Color.BLUE, Color.GREEN, Color.MAGENTA, Color.CYAN, Color.YELLOW)

    /** Glide outlives the test's application otherwise. */
    @After
    fun tearDown() = Glide.tearDown()

    @Test
    fun resultsShowAsASnappingCarouselOrAGridOfTheFeaturesRows() {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // Picks a colour from the digits in the path: /r3.png gives 3, so colors[2], green; a
            // path without digits would fail toInt.
            override fun dispatch(request: RecordedRequest) = png(colors[request.path!!.filter { it.isDigit() }.toInt() - 1])
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // One feature with the given row count and six episodes whose art URLs run from /r1.png to
        // /r6.png.
        fun station(rows: Int) = Startup.Station(features = listOf(Startup.Station.Feature(rows = rows,
            episodes = (1..6).map { Episode("Result $it", server.url("/r$it.png").toString()) })))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val registry = DisposableRegistry()
        val carousel = SearchItemRecyclerView(activity)
        carousel.setSearchFeature(station(1), Startup.LayoutType.WIDESCREEN, activity, registry)
        val grid = SearchItemRecyclerView(activity)
        grid.setSearchFeature(station(2), Startup.LayoutType.SQUARE, activity, registry)
        val unset = SearchItemRecyclerView(activity)
        unset.setSearchFeature(null, Startup.LayoutType.SQUARE, activity, registry)
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            listOf(carousel, grid, unset).forEach { addView(it, MATCH_PARENT, WRAP_CONTENT) }
        })
        // Only the children currently laid out, not every adapter item.
        fun RecyclerView.tiles() = (0 until childCount).map { getChildAt(it) }
        fun View.art() = findViewById<ImageView>(R.id.imgVwArt).drawable as? TransitionDrawable
        // Waits until the carousel shows more than one tile, the grid more than three, and every
        // shown tile holds a TransitionDrawable as its art.
        idleUntil(30) { carousel.childCount > 1 && grid.childCount > 3 && (carousel.tiles() + grid.tiles()).all { it.art() != null } }

        val row = carousel.layoutManager as LinearLayoutManager
        assertEquals(listOf(LinearLayoutManager::class.java, RecyclerView.HORIZONTAL, true),
            listOf(row.javaClass, row.orientation, carousel.onFlingListener is GravitySnapHelper))
        // All carousel tiles share top 0, one row, while the grid's tiles have two distinct tops,
        // one per row.
        assertEquals(setOf(0), carousel.tiles().map { it.top }.toSet())
        val rows = grid.layoutManager as GridLayoutManager
        assertEquals(listOf(2, RecyclerView.HORIZONTAL, true), listOf(rows.spanCount, rows.orientation, grid.onFlingListener is GravitySnapHelper))
        assertEquals(2, grid.tiles().map { it.top }.toSet().size)
        assertNull(unset.layoutManager)

        val root = activity.window.decorView
        // Measures and lays out the whole window at the configured pixel size before drawing into
        // a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)) // the art's cross-fade
        // Drawn again after the fade so the saved file shows the final art.
        root.draw(Canvas(bitmap))
        File("target/search-carousel.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        // Disposing the registry given to both lists clears their adapters.
        registry.dispose()
        assertEquals(listOf(null, null), listOf(carousel.adapter, grid.adapter))
        server.shutdown()
    }
}
