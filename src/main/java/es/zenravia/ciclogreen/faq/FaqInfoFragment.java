/*
 * Shows one FAQ entry as a question text and an answer text. newInstance stores the Metrics item
 * in the arguments under "itemParameter". onCreateView reads the item back and then calls
 * setupViews, and onStart fills both TextViews from that item.
 */
package es.zenravia.ciclogreen.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.metrics.Metrics;
import es.zenravia.ciclogreen.group.base.LoggedBaseFragment;

public class FaqInfoFragment extends LoggedBaseFragment {

	private Metrics item;
	private TextView askView;
	private TextView answerView;
	
	public static FaqInfoFragment newInstance(Metrics item) {
		FaqInfoFragment f = new FaqInfoFragment();
		Bundle b = new Bundle();
		b.putParcelable("itemParameter", item);
		f.setArguments(b);

		return f;
	}

	/**
	 * getSecond and getThird are used as string resource ids and are resolved through the
	 * fragment's resources. This requires item, askView and answerView to be set already.
	 */
	private void populateTexts(){
		askView.setText(getResources().getString(item.getSecond()));
		answerView.setText(getResources().getString(item.getThird()));
	}
	
	@Override
	public void bindViews(View v) {
		super.bindViews(v);
		askView = (TextView) v.findViewById(R.id.tv_ask);
		answerView = (TextView) v.findViewById(R.id.tv_answer);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_faq_info, container, false);
		// The key must match the one used in newInstance. The item is read here, before onStart
		// calls populateTexts, so that it is not null when the texts are filled.
		this.item = getArguments().getParcelable("itemParameter");
		setupViews(view);		
		
		return view;
	}

	// ## LIFECYCLE EVENTS
	@Override
	public void onStart() {
		super.onStart();
		CGApplication.getInstance().getAnalytics().trackScreen("Faq_Resumen");
		populateTexts();
	}

}
