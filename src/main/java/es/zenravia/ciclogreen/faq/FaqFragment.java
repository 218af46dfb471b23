/*
 * Shows the FAQ sections held in the shared DataCache as an expandable list without dividers.
 * onCreateView inflates the common expandable-list layout, bindViews looks up the list view, and
 * each onStart builds a new adapter from the cached sections. The top bar title is set in initData
 * and set again in onResume.
 */
package es.zenravia.ciclogreen.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.adapters.FaqExpandableListAdapter;
import es.zenravia.ciclogreen.model.DataCache;
import es.zenravia.ciclogreen.metrics.Summary;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;

import java.util.List;

public class FaqFragment extends LoggedBaseFragment {

	ExpandableListView expandableListView;
	private List<Summary> groups;
	private FaqExpandableListAdapter adapter;
	
	public static FaqFragment newInstance() {
		FaqFragment f = new FaqFragment();
		return f;
	}

	/**
	 * This builds a new adapter on every call, and it needs expandableListView to be bound first.
	 * Setting both dividers to null removes the lines between groups and between children.
	 */
	private void setupList(){
		groups = DataCache.getInstance().getFaqSections();
		adapter = new FaqExpandableListAdapter(activity, groups);
		expandableListView.setAdapter(adapter); 
		expandableListView.setDivider(null);
		expandableListView.setChildDivider(null);
	}
	
	@Override
	public void bindViews(View v) {
		super.bindViews(v);
		expandableListView = (ExpandableListView) v .findViewById(R.id.expandableListView);
	}

	@Override
	public void initData() {
		super.initData();
		topBarListener.setTitle(getString(R.string.menu_faq), true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_common_expandablelist, container, false);	
		setupViews(view);		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		topBarListener.setTitle(getString(R.string.menu_faq), true);
	}

	// ## LIFECYCLE EVENTS
	@Override
	public void onStart() {
		super.onStart();
		CGApplication.getInstance().getAnalytics().trackScreen("Faq");
		// This runs on every start rather than only once, so the list is read from the cache again
		// each time the fragment becomes visible.
		setupList();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

}
