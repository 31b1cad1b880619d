package app.ads;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ravencorp.ravenesslibrary.gestionapp.objet.ObjRecyclerViewAbstract;
import com.ravencorp.ravenesslibrary.gestionapp.objet.ParamGestionApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import appmanager.AppManager;

/**
 * Liste dont les éléments de contenu sont entrecoupés de publicités : une après chaque groupe de
 * ADS_INTERVAL éléments, une native puis une promotion d'app en alternance.
 */
public abstract class AdRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_ADMOB = 1;
    public static final int TYPE_APP = 2;
    public static final int TYPE_OTHER = 3;

    public List items = new ArrayList();
    protected ParamGestionApp paramGestionApp;
    protected RecyclerView recyclerView;
    private boolean adsRemoved = false;
    /** Position dont le type a été demandé en dernier : celle de la vue que RecyclerView crée. */
    private int typedPosition = 0;

    public AdRecyclerAdapter(ParamGestionApp paramGestionApp, RecyclerView recyclerView) {
        this.paramGestionApp = paramGestionApp;
        this.recyclerView = recyclerView;
    }

    public abstract View createAdmobAdView(ViewGroup parent);

    public abstract View createAppAdView(ViewGroup parent);

    public abstract View createOtherAdView(ViewGroup parent);

    public abstract AdViewHolder createAdmobAdHolder(View view, int position);

    public abstract AdViewHolder createAppAdHolder(View view, int position);

    public abstract AdViewHolder createOtherAdHolder(View view, int position);

    /**
     * Replace les publicités entre les éléments de contenu.
     */
    public void refreshAds(boolean notify) {
        removeAdItems(false);
        int interval = paramGestionApp.ADS_INTERVAL;
        if (!adsRemoved && interval > 0) {
            int content = 0;
            int ads = 0;
            for (int i = 0; i < items.size(); i++) {
                if (!((ObjRecyclerViewAbstract) items.get(i)).isAd() && ++content % interval == 0) {
                    items.add(++i, new AdItem(ads++ % 2 == 0 ? TYPE_ADMOB : TYPE_APP, null));
                }
            }
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    public void removeAds() {
        adsRemoved = true;
        removeAdItems(true);
        notifyDataSetChanged();
    }

    /**
     * Met les éléments de promotion de ce gestionnaire en tête de liste, à la place des précédents.
     */
    public void addPromoItems(List promoItems, AppManager appManager) {
        removeAdItems(true);
        if (!adsRemoved) {
            items.addAll(0, promoItems);
        }
        refreshAds(true);
    }

    private void removeAdItems(boolean withPromo) {
        for (Iterator it = items.iterator(); it.hasNext(); ) {
            Object item = it.next();
            if (item instanceof AdItem && (withPromo || ((AdItem) item).app == null)) {
                it.remove();
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        typedPosition = position;
        Object item = items.get(position);
        return item instanceof AdItem ? ((AdItem) item).type : 0;
    }

    /**
     * Crée les cellules de publicité ; null pour les autres types, que la sous-classe crée.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_ADMOB:
                return createAdmobAdHolder(createAdmobAdView(parent), typedPosition);
            case TYPE_APP:
                return createAppAdHolder(createAppAdView(parent), typedPosition);
            case TYPE_OTHER:
                return createOtherAdHolder(createOtherAdView(parent), typedPosition);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }
}
