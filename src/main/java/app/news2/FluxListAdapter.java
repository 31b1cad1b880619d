/*
 * Lists the feeds of one Group in a RecyclerView, reusing GroupAdapter's cell layout and
 * GroupViewHolder. Each row shows the group's image, the feed name and category, and a
 * notification toggle that flips the feed's flag locally and sends it through FlagSetter. Clicking
 * a row asks the activity to show that feed's articles and then tells the registered
 * FluxClickListener.
 */
package app.news2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.fetch.FlagSetter;
import app.news.NewsApiClient;
import app.news2.GroupAdapter.GroupViewHolder;
import app.common.AssetHelper;
import app.ui.ToggleView;

import com.squareup.picasso.Picasso;

import info.quavono.netherlandspolitics.GestionActivity;
import info.quavono.netherlandspolitics.R;
import info.quavono.objet.Flux;
import info.quavono.objet.Group;

import java.util.List;

public class FluxListAdapter extends RecyclerView.Adapter {
	/**
	 * Raw list whose elements are cast to Flux at bind time.
	 */
	private List items;
	GestionActivity activity;
	Group group;
	AssetHelper styler;
	FluxClickListener listener = null;
	FlagSetter flagStore;

	public interface FluxClickListener{
		void onFluxClicked();
	}

	public FluxListAdapter(GestionActivity activity, NewsApiClient newsApiClient, AssetHelper styler, Group group, List items) {
		this.activity = activity;
		this.group = group;
		this.styler = styler;
		this.items = items;
		flagStore = new FlagSetter(newsApiClient);
		this.notifyDataSetChanged();
	}

	public void setListener(FluxClickListener listener){
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		this.bindFlux((GroupViewHolder) holder, position);
	}

	public void bindFlux(GroupViewHolder holder, int position) {
		try {
			final Flux flux = (Flux) this.items.get(position);
			// Every row shows the group's image, not one per feed, with a round placeholder when
			// the group has none.
			if (this.group.IMAGE.equals("")) {
				holder.imageView.setImageResource(R.drawable.rond_image_article);
			} else {
				Picasso.get().load(this.group.IMAGE).fit().centerCrop().placeholder(R.drawable.rond_image_article).into(holder.imageView);
			}
			holder.titleView.setText(flux.LIBELLE);
			holder.categoryView.setText(flux.CATEGORY.LIBELLE);
			// The shared group cell has subtitle, date and action controls that feed rows blank or
			// hide.
			holder.subtitleView.setText("");
			holder.dateView.setVisibility(View.GONE);
			holder.notifToggle.setToggleVisibility(View.VISIBLE);
			holder.notifToggle.setChecked(flux.NOTIF);
			holder.notifToggle.setOnToggleListener(new ToggleView.OnToggleListener() {
				@Override
				public void onToggle() {
					// The local flag is flipped and shown before the server update is sent.
					flux.NOTIF = !flux.NOTIF;
					holder.notifToggle.setChecked(flux.NOTIF);
					flagStore.updateFlag("FLUX_NOTIF", flux.ID, flux.NOTIF);
					// turning on notifications for a feed also follows its group
					if(!group.FOLLOWED && flux.NOTIF){
						// Only switching notifications on changes the group; switching them off
						// leaves FOLLOWED as it is.
						group.FOLLOWED = true;
						flagStore.updateFlag("GROUP", group.ID, group.FOLLOWED);
					}
				}
			});
			holder.actionView.setToggleVisibility(View.GONE);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					activity.showFluxArticles(group, flux);
					// setListener must have been called before a row is clicked.
					listener.onFluxClicked();
				}
			});
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_group, parent, false);
		return new GroupViewHolder(view, this.styler, this.activity);
	}
}
