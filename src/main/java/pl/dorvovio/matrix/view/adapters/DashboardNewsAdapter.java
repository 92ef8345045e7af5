/*
 * Shows the top five news items on the dashboard, each as text with a footer naming the source and
 * date. prepareData copies DataContext.news, sorts the copy by NewsModel's natural order, keeps at
 * most five and then puts an empty NewsModel in front. getView collapses that first row to zero
 * height and fills content only from position 1. So five news items give six rows, one of them
 * hidden.
 */
package pl.dorvovio.matrix.view.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.news.NewsModel;
import pl.dorvovio.matrix.model.news.SourceDataType;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;

public class DashboardNewsAdapter extends ArrayAdapter<NewsModel> {

	private Context context;
	private List<NewsModel> list;

	public DashboardNewsAdapter(Context context) {
		super(context, 0);
		this.context = context;
		list = new ArrayList<>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsModel item = getItem(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dashboard_widget_news, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.ripple.setEffectColor(Tools.getThemeColor(context, 50));

		ViewGroup.LayoutParams lp = holder.wrapper.getLayoutParams();
		// Height is set both ways because a recycled view that last held row 0 would otherwise
		// stay collapsed.
		lp.height = position == 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
		holder.wrapper.setLayoutParams(lp);

		if (position > 0) {
			// The text is content plus description when a description exists, else title plus
			// content when a title exists, else content alone, each with HTML stripped to plain
			// text.
			if (item.getDescription() != null) {
				holder.content.setText(Html.fromHtml(item.getContent()).toString() + " - " + Html.fromHtml(item.getDescription()).toString());
			} else {
				if (item.getTitle() != null) {
					holder.content.setText(Html.fromHtml(item.getTitle()).toString() + " - " + Html.fromHtml(item.getContent()).toString());
				} else {
					holder.content.setText(Html.fromHtml(item.getContent()).toString());
				}
			}
		}
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyy", Locale.ENGLISH);
		// The source type picks the label, and the date follows it in the format set just above.
		if (item.getSourceDataType() == SourceDataType.WS) {
			holder.footer.setText("via Company" + " " + df.format(item.getDate()));
		} else if (item.getSourceDataType() == SourceDataType.FACEBOOK) {
			holder.footer.setText("via Facebook" + " " + df.format(item.getDate()));
		} else if (item.getSourceDataType() == SourceDataType.TWITTER) {
			holder.footer.setText("via Twitter" + " " + df.format(item.getDate()));
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewsModel getItem(int position) {
		return list.get(position);
	}

	public void prepareData() {
		ArrayList<NewsModel> tmpList = new ArrayList<>(DataContext.news.getListOfNews());
		// Sorting works on a copy, so the shared DataContext list keeps its own order.
		Collections.sort(tmpList);

		list.clear();
		int size = 5;
		// With three news items in DataContext, size becomes 3 and the list ends with four entries
		// once the blank one is added.
		if (tmpList.size() < size) size = tmpList.size();
		for (int i = 0; i < size; i++) {
			NewsModel item = tmpList.get(i);
			list.add(item);
		}
		list.add(0, new NewsModel());
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		public View wrapper;
		public TextView content;
		public TextView footer;
		public RippleLinearLayout ripple;

		public ViewHolder(View itemView) {
			wrapper = itemView.findViewById(R.id.wrapper);
			// This id comes from the design support library's R, not the app's.
			content = (TextView) itemView.findViewById(android.support.design.R.id.content);
			footer = (TextView) itemView.findViewById(R.id.footer);
			ripple = (RippleLinearLayout) itemView.findViewById(R.id.ripple);
		}
	}
}
