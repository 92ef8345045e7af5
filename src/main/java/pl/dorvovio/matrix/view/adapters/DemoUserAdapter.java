/*
 * Lists the given UserSettings entries as simple text rows, each showing the account description
 * of its current user. getView reuses a recycled view when there is one and restyles every row
 * through setColors. setColors gives the row a selected-state highlight in the theme color on
 * tablets and sets the ripple color.
 */
package pl.dorvovio.matrix.view.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.List;

import pl.dorvovio.matrix.model.user.UserSettings;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.ActivityMediator;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;

public class DemoUserAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    /**
     * Held by reference; getCount, getItem and getView read it directly, so changes to the
     * caller's list show after the next refresh.
     */
    List<UserSettings> mData;


    public DemoUserAdapter(List<UserSettings> data, Context context) {
        super();
        this.mData = data;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public UserSettings getItem(int pos) {
        return mData.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi = convertView;
        if (vi == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflating with a null parent means the layout root's layout parameters are not
            // applied here; this is what the InflateParams suppression covers.
            vi = inflater.inflate(R.layout.simple_list_item, null);
        }
        // Called on every bind, so a fresh StateListDrawable is built for reused views too.
        setColors(vi);
        TextView tvTitle = (TextView) vi.findViewById(android.R.id.text1);
        tvTitle.setTextColor(mContext.getResources().getColor(R.color.black));
        tvTitle.setText(mData.get(position).getCurrentUser().getAccountDescription());

        return vi;
    }

    private void setColors(final View convertView) {
        View wrapper = convertView.findViewById(R.id.ui_security_wrapper);
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first entry whose state matches, so the selected entry must
        // be added before the empty catch-all. On phones only the transparent entry exists, and
        // selection shows no highlight.
        if (Tools.isTablet(ActivityMediator.getInstance().getActivity()))
            states.addState(new int[]{android.R.attr.state_selected}, getColorDrawable(Tools.getThemeColor(mContext, 50)));
        states.addState(new int[]{}, getColorDrawable(mContext.getResources().getColor(android.R.color.transparent)));
        wrapper.setBackground(states);
        RippleLinearLayout ripple = (RippleLinearLayout) convertView.findViewById(R.id.container);
        ripple.setEffectColor(Tools.getThemeColor(mContext, 50));
    }

    private static Drawable getColorDrawable(final int colorCode) {
        return new ColorDrawable(colorCode);
    }
}
