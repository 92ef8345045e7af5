/*
 * Renders order progress steps as list rows, each showing a title beside a round icon whose
 * activated state marks the current step. getView builds a fresh row on every call. When the final
 * row is drawn and no step is marked active, getView marks that last step active in the model
 * object itself, so later getActiveStep calls see it. getActiveStep scans the same items and
 * returns an index derived from the first active step.
 */
package pl.dorvovio.matrix.view.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.List;

import pl.dorvovio.matrix.model.catalog.OrderProgressChain;
import pl.dorvovio.matrix.utils.Tools;

public class OpenOrderProgressGalleryAdapter extends ArrayAdapter<OrderProgressChain>{

    private Context context;
    private LayoutInflater inflater = null;

    public OpenOrderProgressGalleryAdapter(Context context, int resource, List<OrderProgressChain> progress) {
        super(context, resource, progress);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    @SuppressLint("ViewHolder")
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, which is what the
        // ViewHolder lint suppression covers.
        View view = inflater.inflate(R.layout.service_catalog_open_orders_detail_view_progres_item, parent, false);
        OrderProgressChain opc = getItem(position);
        ImageView icon = (ImageView) view.findViewById(R.id.progress_icon);
        TextView title = (TextView) view.findViewById(R.id.progress_title);
        if (opc != null) {
            title.setText(opc.getTitle());
        }
        ShapeDrawable dot = new ShapeDrawable(new OvalShape());
        ShapeDrawable dotSelected = new ShapeDrawable(new OvalShape());
        StateListDrawable states = new StateListDrawable();
        dot.getPaint().setColor(Tools.getThemeColor(context, 100));
        dotSelected.getPaint().setColor(ContextCompat.getColor(context, R.color.m42_light_grey));
        // StateListDrawable uses the first state set that matches, and the empty set matches
        // anything, so the activated dot must be added before the grey fallback.
        states.addState(new int[]{android.R.attr.state_activated}, dot);
        states.addState(new int[]{}, dotSelected);
        icon.setBackground(states);

        boolean isAnyActive = false;
        // This runs only while drawing the last row: if no item is active, the last step becomes
        // active, both on screen and in its model object.
        if (position == getCount() - 1){
            for (int i = 0; i < getCount(); i++){
                OrderProgressChain item = getItem(i);
                if (item != null && item.isActiveStep()){
                    isAnyActive = true;
                    break;
                }
            }
            if (opc != null && !isAnyActive){
                icon.setActivated(true);
                opc.setActiveStep(true);
            }
        }
        // A step is drawn as active only when it has no children.
        if (opc != null && opc.isActiveStep() && opc.getChild().size() == 0){
            icon.setActivated(true);
            icon.invalidate();
        }
        return view;
    }

    /**
     * Returns the index of the first active step, moved one further when that step has children;
     * for example, steps A, B (active, two children), C give 2. With no active step it returns the
     * last index, which is -1 for an empty list.
     */
    public int getActiveStep(){
        int activeStep;
        try{
            getCount();
            activeStep = 0;
        } catch (NullPointerException e){
            return 0;
        }
        for (activeStep = 0; activeStep < getCount(); activeStep++){
            OrderProgressChain item = getItem(activeStep);
            if (item != null && item.isActiveStep()){
                if (item.getChild().size() > 0) {
                    activeStep++;
                }
                return activeStep;
            }
        }
        // no active step found: fall back to the last one
        return getCount() - 1;
    }
}
