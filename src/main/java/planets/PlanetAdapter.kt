/*
 * Shows ten fixed drawables as selectable tiles in a RecyclerView. When a row is bound, its tile
 * is marked selected by reading settings at that moment. A tap hands the tile's drawable resource
 * id to the callback. Selection does not update on its own: after the stored value changes, the
 * caller must get the rows rebound.
 */
package planets

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.binding.ImageBinding
import com.prilavex.musicclock.R
import config.WatchSettings

class PlanetAdapter(private val settings: WatchSettings,private val onPlanetSelected: (Int) -> Unit) :
    RecyclerView.Adapter<PlanetAdapter.PlanetViewHolder>() {

    /**
     * The list order sets the adapter positions. The values are resource ids, and those ids are
     * what the selection check and the callback both use.
     */
    private val planets = arrayListOf(
        R.drawable.clock1,
        R.drawable.clock2,
        R.drawable.clock3,
        R.drawable.clock4,
        R.drawable.clock5,
        R.drawable.clock6,
        R.drawable.clock7,
        R.drawable.clock8,
        R.drawable.clock9,
        R.drawable.clock10
    )

    override fun getItemCount(): Int = planets.size

    override fun onBindViewHolder(holder: PlanetViewHolder, position: Int) {
        val planet = planets[position]
        holder.binding.imageView.apply {
            // A tile is selected when its drawable resource id matches the stored dial background.
            isSelected = settings.dialBackgroundResId == planet
            setImageResource(planet)
            setOnClickListener {
                // Sends the resource id, not the position. The tiles keep their old selected state
                // until they are bound again.
                onPlanetSelected.invoke(planet)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanetViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_planet, parent, false)
        // findChildViewById returns null when the row layout lacks the image view. The error names
        // the missing id instead of failing later.
        val imageView = ViewBindings.findChildViewById<AppCompatImageView>(view, R.id.ivPlanet)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.ivPlanet)
            )
        // The cast requires row_planet's root to be a ConstraintLayout. Any other root throws
        // ClassCastException here.
        val binding = ImageBinding(view as ConstraintLayout, imageView)
        return PlanetViewHolder(binding)
    }

    inner class PlanetViewHolder(val binding: ImageBinding) :
                RecyclerView.ViewHolder(binding.root)
}
