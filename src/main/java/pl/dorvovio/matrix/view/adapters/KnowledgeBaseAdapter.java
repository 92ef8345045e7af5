/*
 * Shows knowledge-base articles as list rows, with the subject as title and the article's
 * solution, flattened from HTML to plain text, as description. Rows come from the adapter's own
 * copy of the article list, which is filled from DataContext.knowledgeBase each time
 * notifyDataSetChanged is called. The list passed to the constructor only reaches the ArrayAdapter
 * superclass, which getItem and getCount bypass. getView builds each row in three steps: colours,
 * text, then a click handler that either hands the row position to a registered listener or starts
 * the detail activity. The context must be an Activity, because the tablet check, the colour
 * lookups and the screen transition all cast it.
 */
package pl.dorvovio.matrix.view.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import java.util.ArrayList;
import java.util.List;

import pl.dorvovio.matrix.dataManagement.sectionManagement.DataContext;
import pl.dorvovio.matrix.model.knowledge.Article;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.activities.knowledge.KnowledgeArticleDetailActivity;
import pl.dorvovio.matrix.view.controls.ripplelinearlayout.RippleLinearLayout;
import pl.dorvovio.matrix.view.fragments.knowledge.KnowledgeBaseArticleListFragment;

public class KnowledgeBaseAdapter  extends ArrayAdapter<Article>{
	private TextView title, desc;
	private LayoutInflater inflater = null;
	private int resource = -1;
	private Context context = null;
	private KnowledgeBaseArticleListFragment.KnowledgeBaseArticleListener knowledgeBaseArticleListnener = null;

	/**
	 * The articles that rows are built from. It starts empty, so getCount is 0 until
	 * notifyDataSetChanged copies the knowledge base into it.
	 */
	private List<Article> list;
	
	
	public KnowledgeBaseAdapter(Context context, int resource, List<Article> objects) {
		super(context, resource, objects);
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		list = new ArrayList<Article>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused, so no state set on
		// another row's view carries over.
		View view = inflater.inflate(R.layout.knowledge_base_list_item, parent, false);
		
		setColors(view);
		
		Article article = getItem(position);
		initArticleTitleAndDescription(view, article);
		displayTwoPaneLayoutOnTablet(view, article, position);
		
		return view;
	}

	private void setColors(View convertView) {
		if (Tools.isTablet((Activity)context)){
			View wrapper = convertView.findViewById(R.id.wrapper);
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] { android.R.attr.state_selected }, getColorDrawable(Tools.getThemeColor((Activity) context, 50)));
			// The empty state set matches every state, and a StateListDrawable uses the first
			// entry that matches, so this entry must stay after the selected one or the selected
			// colour would never show.
			states.addState(new int[] {}, getColorDrawable(context.getResources().getColor(android.R.color.transparent)));
			wrapper.setBackground(states);
		}
		RippleLinearLayout ripple = (RippleLinearLayout) convertView.findViewById(R.id.ripple);
		ripple.setEffectColor(Tools.getThemeColor((Activity)context, 50));
	}
	
	 private static Drawable getColorDrawable(int colorCode) {
        return new ColorDrawable(colorCode);
    }

	@Override
	public Article getItem(int position) {
		return list.get(position);
	}
	
	@Override
	public void notifyDataSetChanged() {
		// A new list replaces the old one and is filled before super notifies the view, so getItem
		// and getCount already see the new articles when rows are rebuilt.
		list = new ArrayList<Article>();
		for (Article article : DataContext.knowledgeBase.getArticleList()){
			list.add(article);
		}
		super.notifyDataSetChanged();
	}

	private void initArticleTitleAndDescription(View convertView, final Article article) {
		title = (TextView) convertView.findViewById(R.id.kb_item_title);
		desc = (TextView) convertView.findViewById(R.id.kb_desc);

		title.setText(article.getSubject());
		article.getSolution().lastIndexOf("</STYLE>");
		// Html.fromHtml turns the solution markup into plain text and the newlines are dropped, so
		// paragraphs "Restart" and "Retry" become "RestartRetry" in the description.
		String solution = Html.fromHtml(article.getSolution()).toString().replace("\n", "");
		desc.setText(solution);
	}

	/**
	 * A row shows its article in the listener (the tablet's detail pane) when one is set, and
	 * otherwise opens the detail activity, with the article passed under the "selectedArticle" key.
	 */
	private void displayTwoPaneLayoutOnTablet(View convertView, final Article article, final int position) {
		RippleLinearLayout ripple = (RippleLinearLayout) convertView.findViewById(R.id.ripple);
		ripple.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (article != null && knowledgeBaseArticleListnener != null) {
					// The listener receives only the position, which indexes this adapter's list
					// as of the last notifyDataSetChanged.
					knowledgeBaseArticleListnener.onArticleItemClick(position);
				} else if (article != null) {
					createIntentWithAnimation();
				}
			}

			

			private void createIntentWithAnimation() {
				Intent i = new Intent(context, KnowledgeArticleDetailActivity.class);
				i.putExtra("selectedArticle", article);
				context.startActivity(i);
				((Activity) context).overridePendingTransition(R.anim.right_in, R.anim.right_out);
			}

		});
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, which matches hasStableIds returning false.
		return 0;
	}

	@Override
	public int getItemViewType(int arg0) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	public void setListener(KnowledgeBaseArticleListFragment.KnowledgeBaseArticleListener knowledgeBaseArticleListnener){
		this.knowledgeBaseArticleListnener = knowledgeBaseArticleListnener;
	}

}
