/*
 * Shows the members of one group in a paged list, titled with the group's name. newInstance stores
 * the group in the arguments, and onCreateView reads it back before building the views. fetchPage
 * asks GroupApi for every member of the group by uuid on a background RequestTask, and addMembers
 * merges the reply into the list that the adapter shows. The page, hasMore and loading fields come
 * from PaginatedListFragment and are shared with it: they decide whether another fetch starts.
 */
package es.zenravia.ciclogreen.group.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import es.zenravia.ciclogreen.CGApplication;
import es.zenravia.ciclogreen.R;
import es.zenravia.ciclogreen.helpers.AsyncTaskExecutor;
import es.zenravia.ciclogreen.helpers.ErrorLogger;
import es.zenravia.ciclogreen.model.Result;
import es.zenravia.ciclogreen.group.Group;
import es.zenravia.ciclogreen.group.GroupMember;
import es.zenravia.ciclogreen.api.GroupApi;
import es.zenravia.ciclogreen.adapters.GroupAdapter;
import es.zenravia.ciclogreen.group.base.PaginatedListFragment;
import es.zenravia.ciclogreen.task.RequestTask;
import es.zenravia.ciclogreen.task.ResultListener;
import es.zenravia.ciclogreen.task.ResultSource;
import es.zenravia.ciclogreen.task.StartListener;

import java.util.ArrayList;
import java.util.List;

public class GroupMembersFragment extends PaginatedListFragment {

	private static final String TAG = GroupMembersFragment.class.getSimpleName();

	LinearLayout backgroundLayout;
	private Group groupParameter;
	private GroupAdapter adapter;
	/**
	 * The list of members built up across fetches; the current adapter reads from this list, and
	 * resetPaging replaces both of them.
	 */
	private List<GroupMember> items;

	/**
	 * Each member of a non-empty batch is added unless an equal one is already held, so [a, b]
	 * followed by [b, c] gives [a, b, c]; a null or empty batch ends paging instead.
	 */
	private void addMembers(List<GroupMember> items) {
		if (items != null && !items.isEmpty()) {
			page++;
			for (GroupMember item : items) {
				if (!this.items.contains(item)) {
					this.items.add(item);
				}
			}
			adapter.setItems(this.items);
			adapter.notifyDataSetChanged();
		} else {
			hasMore = false;
		}

		// Runs after both branches, so an empty first reply still updates the content view.
		setContentVisible(adapter.getItemCount() == 0);
	}

	@Override
	public void setupRecyclerView() {
		super.setupRecyclerView();
		// The list must exist before the adapter, because the adapter is built around it.
		items = new ArrayList<>();

		adapter = new GroupAdapter(getActivity(), items);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void resetPaging() {
		// Reset the adapter
		if (adapter != null) {
			items = new ArrayList<>();
			adapter = new GroupAdapter(getActivity(), items);
			recyclerView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

		super.resetPaging();
	}

	@Override
	public void bindViews(View view) {
		super.bindViews(view);

		backgroundLayout = view.findViewById(R.id.background_view);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundLayout.getLayoutParams();
		// setMargins takes pixels, so this top offset does not scale with screen density.
		params.setMargins(0, 120, 0, 0);
		backgroundLayout.setLayoutParams(params);

	}

	@Override
	public void initData() {
		super.initData();
		// groupParameter is set in onCreateView; if it was null there, the activity is finished
		// and setupViews is skipped.
		toolbarController.setTitle(groupParameter.getName(), true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_common_list, container, false);

		// The key must match the one written in newInstance.
		groupParameter = getArguments().getParcelable("groupParameter");
		if (groupParameter == null) {
			activity.finish();

		} else {
			setupViews(view);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		CGApplication.getInstance().getAnalytics().logScreen("Grupos_Miembros");
	}

	public static GroupMembersFragment newInstance(Group item) {
		GroupMembersFragment fragment = new GroupMembersFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("groupParameter", item);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The whole member list is requested by group uuid. The current page number is not passed, so
	 * paging stops after the first successful fetch.
	 */
	@Override
	protected void fetchPage() {
		// The base class asks again at every scroll to the end, so the end of paging is checked here.
		if (!hasMore) return;

		StartListener startListener = new StartListener() {

			@Override
			public void start() {
				activity.showProgress(true);
				// loading stays true until onFinished clears it.
				loading = true;
			}
		};

		ResultSource source = new ResultSource() {

			@Override
			public Result fetch() {
				try {
					// Any exception becomes a Result with code -1 and the server error text, so it
					// reaches the listener instead of escaping the task.
					return GroupApi.getGroupMembers(groupParameter.getUuid());
				} catch (Exception e) {
					ErrorLogger.log(e);
					return new Result(-1, getString(R.string.ws_error_server));
				}
			}
		};

		ResultListener listener = new ResultListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Result result) {
				addMembers((List<GroupMember>) result.getValue());
				// Paging ends even when members arrived, because the whole list comes in one
				// reply.
				hasMore = false;
			}

			@Override
			public void onError(Result result) {
			}

			@Override
			public void onFinished() {
				activity.showProgress(false);
				loading = false;
			}
		};

		AsyncTaskExecutor.execute(new RequestTask(TAG, activity, startListener,
				source, listener));
	}
}
