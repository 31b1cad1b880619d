/*
 * Shows groups fetched page by page and lets the user follow or open them. load starts over at
 * page 1. Binding the last row asks the GroupsFetcher for the next page, unless a request is
 * pending or an empty page has ended the list. Answers arrive through the listener set in the
 * constructor, which appends rows, or replaces them for a first page. The follow toggle flips the
 * group's flag locally and sends it through a FlagSetter.
 */
package app.news2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.common.AssetHelper;
import app.fetch.FlagSetter;
import app.fetch.GroupsFetcher;
import app.news.NewsApiClient;
import app.ui.ToggleView;
import info.quavono.netherlandspolitics.GestionActivity;
import info.quavono.netherlandspolitics.R;
import info.quavono.objet.Flux;
import info.quavono.objet.Group;
import info.quavono.objet.Groups;

/**
 * Liste paginée des groupes : la page suivante est demandée quand la dernière ligne est liée,
 * jusqu'à une page vide.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> {
    /**
     * Also handed to the activity when a row is opened, so both share this list.
     */
    List<Group> items = new ArrayList<>();
    GestionActivity activity;
    SwipeRefreshLayout refreshLayout;
    AssetHelper styler;
    GroupsFetcher loader;
    FlagSetter flagStore;
    ReloadListener listener = null;
    /**
     * Holds the next page to ask for, so it is one past the page in flight: 2 while the first page
     * is pending.
     */
    int pageNumber = 1;
    boolean endReached = false;
    /**
     * Blocks a second request while one is pending, since the last row can be bound again before
     * an answer comes.
     */
    boolean loading = false;

    public interface ReloadListener {
        void onReload();
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView categoryView;
        public TextView subtitleView;
        public TextView dateView;
        public ToggleView notifToggle;
        public ToggleView actionView;

        public GroupViewHolder(View view, AssetHelper styler, GestionActivity activity) {
            super(view);
            imageView = view.findViewById(R.id.iv_image);
            titleView = view.findViewById(R.id.tv_titre);
            categoryView = view.findViewById(R.id.tv_category);
            subtitleView = view.findViewById(R.id.tv_subtitle);
            dateView = view.findViewById(R.id.tv_date);
            notifToggle = view.findViewById(R.id.toggle_notif);
            actionView = view.findViewById(R.id.toggle_action);
            AssetHelper.applyTypeface(view, styler.getTypeface());
            titleView.setTypeface(styler.getBoldTypeface());
        }
    }

    public GroupAdapter(GestionActivity activity, SwipeRefreshLayout refreshLayout, NewsApiClient newsApiClient, AssetHelper styler) {
        this.activity = activity;
        this.refreshLayout = refreshLayout;
        this.styler = styler;
        flagStore = new FlagSetter(newsApiClient);
        loader = new GroupsFetcher(newsApiClient);
        loader.setListener(new GroupsFetcher.GroupsListener() {
            @Override
            public void onGroups(Groups groups) {
                loading = false;
                // pageNumber reads 2 only for a first-page answer, which replaces the list
                if (pageNumber == 2) {
                    items.clear();
                }
                // Appends in server order; an empty page adds nothing and sets endReached, which
                // stops further requests.
                items.addAll(Arrays.asList(groups.GROUPS));
                endReached = groups.GROUPS.length == 0;
                refreshLayout.setRefreshing(false);
                notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                // the next bind of the last row asks the failed page again
                pageNumber--;
                loading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    public void setListener(ReloadListener listener) {
        this.listener = listener;
    }

    /**
     * Recharge la première page avec la recherche en cours.
     */
    public void load() {
        // Resets paging: page 1 is asked for and pageNumber moves to 2, which the listener reads
        // as a first-page answer.
        refreshLayout.setRefreshing(true);
        endReached = false;
        loading = true;
        pageNumber = 1;
        loader.setPage(pageNumber++);
    }

    public void search(String query) {
        loader.setQuery(query);
        load();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_group, parent, false);
        return new GroupViewHolder(view, styler, activity);
    }

    @Override
    public void onBindViewHolder(@NonNull final GroupViewHolder holder, final int position) {
        // Example: with 20 rows after page 1, binding row 19 asks for page 2 and sets pageNumber
        // to 3. This happens once, until the answer clears loading.
        if (position == getItemCount() - 1 && !loading && !endReached) {
            loading = true;
            loader.setPage(pageNumber++);
        }
        final Group group = items.get(position);
        // An empty image URL uses the round placeholder directly; otherwise Picasso fits and crops
        // the image into the view.
        if (group.IMAGE.equals("")) {
            holder.imageView.setImageResource(R.drawable.rond_image_article);
        } else {
            Picasso.get().load(group.IMAGE).fit().centerCrop().placeholder(R.drawable.rond_image_article).into(holder.imageView);
        }
        holder.titleView.setText(group.LIBELLE);
        holder.categoryView.setText(group.CATEGORY.LIBELLE);
        // Joins feed names with commas: feeds A, B, C give "A, B, C", and no feed gives an empty
        // subtitle.
        StringBuilder feeds = new StringBuilder();
        for (Flux flux : group.FLUX) {
            feeds.append(feeds.length() == 0 ? "" : ", ").append(flux.LIBELLE);
        }
        holder.subtitleView.setText(feeds);
        // The date and the notification toggle are hidden in group rows; only the follow toggle
        // shows.
        holder.dateView.setVisibility(View.GONE);
        holder.notifToggle.setToggleVisibility(View.GONE);
        holder.actionView.setToggleVisibility(View.VISIBLE);
        holder.actionView.setChecked(group.FOLLOWED);
        // The toggle flips the group's flag, redraws the switch and sends the new value under the
        // GROUP type with the group id.
        holder.actionView.setOnToggleListener(new ToggleView.OnToggleListener() {
            @Override
            public void onToggle() {
                group.FOLLOWED = !group.FOLLOWED;
                holder.actionView.setChecked(group.FOLLOWED);
                flagStore.updateFlag("GROUP", group.ID, group.FOLLOWED);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time, and the activity gets the adapter's own
                // list, so that position indexes the same rows.
                activity.items = items;
                activity.showFluxList(position);
                if (listener != null) {
                    listener.onReload();
                }
            }
        });
    }
}
