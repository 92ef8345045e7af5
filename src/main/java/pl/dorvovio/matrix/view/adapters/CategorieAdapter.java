/*
 * Drives a RecyclerView that walks a category tree as one list: the chain of opened categories
 * followed by the children of the current one. The constructor restores the list and selection
 * saved in DataContext.categories; a tap on an unselected row calls prepareCategoriesToShow, which
 * trims or re-marks rows and appends the children of the tapped category, keeping oldSelected at
 * the current row's index. onBindViewHolder colours rows by selection and by whether they sit
 * above oldSelected, and doneAction writes the selection and the visible list back to DataContext.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.catalog.Categorie;
import pl.dorvovio.matrix.services.catalog.categories.CategoriesDownloader;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;

public class CategorieAdapter extends RecyclerView.Adapter<CategorieAdapter.ViewHolder> {

    public final static String ALL_CATEGORIES_ID = "-999";

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View wrapper;
        public TextView title;
        public ImageView icon;
        public RippleLinearLayout ripple;

        public ViewHolder(View itemLayoutView) {
            super(itemLayoutView);
            ripple = (RippleLinearLayout) itemLayoutView.findViewById(R.id.ripple);
            wrapper = (View) itemLayoutView.findViewById(R.id.wrapper_cat_item);
            title = (TextView) itemLayoutView.findViewById(R.id.categorie_title);
            icon = (ImageView) itemLayoutView.findViewById(R.id.category_image);
        }
    }

    private List<Categorie> categoriesToShow = null;
    private Context context;
    /**
     * Index of the current category row; rows above it form the opened chain, and onBindViewHolder
     * tints their titles.
     */
    private int oldSelected = 0;

    public CategorieAdapter(Activity context) {
        super();
        this.context = context;
        categoriesToShow = new ArrayList<>(DataContext.categories.getShowCategorieList());
        oldSelected = getSelectedCategoriePosition(DataContext.categories.getSelectedCategorie());
        if (oldSelected > 0) {
            // The row above the selection stops the backward walk, so the ancestors stay.
            categoriesToShow.get(oldSelected - 1).setSelected(true);
        }
        // getParentId gives the id of the row at oldSelected, so the list is rebuilt with that
        // category's children, or the top level when it is row 0.
        prepareCategoriesToShow(getParentId(oldSelected), oldSelected);
    }

    private int getSelectedCategoriePosition(String categorieId) {
        int i = 0;
        // A null id or an id not found selects position 0.
        if(categorieId != null && categoriesToShow.size() > 0) {
            for(Categorie categorie : categoriesToShow){
                if(categorie.getIdCategorie() != null && categorie.getIdCategorie().equals(categorieId)) {
                    return i;
                }
                i++;
            }
        }

        return 0;
    }

    private String getParentId(int position) {
        // Row 0 is treated as the root and yields null, which matches top-level categories, whose
        // parentId is null.
        return (position == 0) ? null : (categoriesToShow.get(position).getIdCategorie());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_catalog_categories_list_item, null);
        final ViewHolder viewHolder = new ViewHolder(itemLayoutView);

        viewHolder.wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects rows inserted or removed
                // since binding.
                Categorie tmpCat = getItem(viewHolder.getPosition());
                if (!tmpCat.isSelected()) {
                    prepareCategoriesToShow(tmpCat.getIdCategorie(), viewHolder.getPosition());
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Categorie categorie = getItem(position);

        int color = Tools.getThemeColor(context, 100);

        // Colour and icon are reset on every bind because recycled holders keep the state of their
        // last row.
        holder.title.setTextColor(getColor(R.color.black));
        holder.icon.setVisibility(View.GONE);

        if(!categorieHasChildCategorie(categorie.getIdCategorie())) {
            if(categorie.isSelected()) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            if(categorie.isSelected()) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                holder.title.setTextColor(color);
            }

            // Rows above the current one are the opened chain and keep the theme colour even when
            // not selected.
            if(position < oldSelected) {
                holder.title.setTextColor(color);
            }
        }

        holder.title.setText(categorie.getName());

        // Theme colour 50 shows only in the selected view state; otherwise the background is
        // transparent.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_selected}, getColorDrawable(Tools.getThemeColor(context, 50)));
        states.addState(new int [] { }, getColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        holder.wrapper.setBackground(states);
    }

    private int getColor(int id) {
        return context.getResources().getColor(id);
    }

    public Categorie getItem(int position) {
        return categoriesToShow.get(position);
    }

    private static Drawable getColorDrawable(int colorCode) {
        return new ColorDrawable(colorCode);
    }

    private void prepareCategoriesToShow(String parentCategoryId, int position) {
        // With nothing to show, a single selected "all categories" row with a null id is created;
        // a null id counts as having children, so it takes the rebuilding branch.
        if(categoriesToShow.size() == 0) {
            categoriesToShow = new ArrayList<>();
            Categorie all = new Categorie(context.getResources().getString(R.string.all_categories), null);
            all.setSelected(true);
            categoriesToShow.add(0, all);
        }

        int size = categoriesToShow.size() - 1;

        Categorie tmpCat = getItem(position);

        // Example with [All, A, B, c1, c2, c3], B selected and oldSelected 2, tapping c2 at 4: c3
        // is removed, c2 is marked and oldSelected set to 4, c1 is removed and oldSelected drops
        // to 3, then B is unmarked and the walk stops, leaving [All, A, B, c2] before c2's
        // children are appended.
        if (categorieHasChildCategorie(tmpCat.getIdCategorie())) {
            for (int i = size; i > position; i--) {
                categoriesToShow.get(i).setSelected(false);
                categoriesToShow.remove(i);
                notifyItemRemoved(i);
            }

            for (int i = position; i >= 0; i--) {
                if (position == i) {
                    categoriesToShow.get(i).setSelected(true);
                    notifyItemChanged(i);
                    // Tapping a row above the current one ends the walk at once, since every row
                    // below it was already removed.
                    if (i < oldSelected) {
                        oldSelected = i;
                        break;
                    }
                    oldSelected = i;
                } else {
                    if (categoriesToShow.get(i).isSelected()) {
                        categoriesToShow.get(i).setSelected(false);
                        notifyItemChanged(i);
                        break;
                    } else {
                        // Row 0 is never removed, so the root stays at the head of the list.
                        if (i != 0) {
                            categoriesToShow.get(i).setSelected(false);
                            categoriesToShow.remove(i);
                            --oldSelected;
                            notifyItemRemoved(i);
                        }
                    }
                }
            }

            if(DataContext.categories.getCategorieList().isEmpty()) {
                new CategoriesDownloader((Activity)context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }

            size = categoriesToShow.size();
            for (Categorie categorie : DataContext.categories.getCategorieList()) {
                // Matches direct children of the tapped category, or top-level categories when the
                // id is null; clones are added so that marking rows does not touch the shared
                // list.
                if ((categorie.getParentId() == null && parentCategoryId == null) || (parentCategoryId != null && parentCategoryId.equals(categorie.getParentId()))) {
                    Categorie copy = null;
                    try {
                        copy = categorie.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                    categoriesToShow.add(copy);
                    notifyItemInserted(size);
                    ++size;
                }
            }
        } else {

            // A leaf keeps its siblings in place: later rows are only unmarked, and the walk back
            // unmarks the first selected row it meets.
            for (int i = size; i > position; i--) {
                categoriesToShow.get(i).setSelected(false);
                notifyItemChanged(i);
            }

            for (int i = position; i >= 0; i--) {
                if (position == i) {
                    categoriesToShow.get(i).setSelected(true);
                    notifyItemChanged(i);
                    if (i < oldSelected) {
                        oldSelected = i;
                        break;
                    }
                    oldSelected = i;
                } else {
                    if (categoriesToShow.get(i).isSelected()) {
                        categoriesToShow.get(i).setSelected(false);
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        }
    }

    public void doneAction() {
        // Stores the id and index of the current row together with a copy of the list; the
        // constructor reads these back to rebuild the same view.
        DataContext.categories.getCategoriesSectionModel().setSelectedCategorie(getItem(oldSelected).getIdCategorie());
        DataContext.categories.getCategoriesSectionModel().setSelectedCategoriePosition(oldSelected);
        DataContext.categories.setShowCategorieList(new ArrayList<>(categoriesToShow));
    }

    /**
     * A null id always counts as having children; any other id does when some category names it as
     * parent.
     */
    private boolean categorieHasChildCategorie(String id) {
        if(id != null) {
            for (Categorie categorie : DataContext.categories.getCategorieList()) {
                if (id.equals(categorie.getParentId())) {
                    return true;
                }
            }
        } else {
            return true;
        }

        return false;
    }

    @Override
    public int getItemCount() {
        return categoriesToShow.size();
    }
}
