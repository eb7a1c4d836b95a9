/*
 * Shows the leaderboard when SHOW_VIEW carries "viewTopPlayers". The stored "top.active" property,
 * "total" by default or "week", picks which statistics call is made. The toggle button flips that
 * property, saves it and requests again. Responses come back to this controller as the Retrofit
 * callback, and list bodies from the stat/total or stat/week paths fill the topPlayers ListView.
 */
package ru.evvalin.archmage.android.view.controller;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evvalin.archmage.android.adapter.TopItemAdapter;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.lite.R;

public class TopController extends BasicController implements Callback{

	private TopItemAdapter adapter;

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent messageEvent) {
		switch (messageEvent.getEvent()) {
		case SHOW_VIEW:
			if ("viewTopPlayers".equalsIgnoreCase(messageEvent.getMessage())) {
				view.setVisibility(View.VISIBLE);
				// The progress dialog is hidden in both onResponse and onFailure.
				showProgressDialog();
				requestTopPlayers();
				// The click listener is set again on each show.
				setupButtons(view);
			} else {
				view.setVisibility(View.INVISIBLE);
			}
			break;
		}
		super.onMessageEvent(messageEvent);
	}

	private void setupButtons(View view) {
		final ArchmageClientApplication archmageApplication = ArchmageClientApplication
				.getArchmageApplication();
		final Button topToggle = ((Button) view.findViewById(R.id.topToggle));
		// The button is labelled with the other mode: while "total" is active it reads "week".
		if (archmageApplication.getProperty("top.active",
				"total").equals("total")) {
			topToggle.setText(R.string.week);
		} else {
			topToggle.setText(R.string.total);
		}
		topToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (archmageApplication.getProperty("top.active",
						"total").equals("total")) {
					topToggle.setText(R.string.total);
					archmageApplication.setProperty(
							"top.active", "week");
				} else {
					topToggle.setText(R.string.week);
					archmageApplication.setProperty(
							"top.active", "total");
				}
				archmageApplication.saveUserProperties(activity);
				// Requests again after saving, so the list follows the new mode.
				requestTopPlayers();
			}
		});

	}

	private void requestTopPlayers() {
		final ArchmageClientApplication archmageApplication = ArchmageClientApplication
				.getArchmageApplication();
		Call topRequest;
		if (archmageApplication.getProperty("top.active", "total")
				.equals("total")) {
			topRequest = archmageApplication.getServiceHandler().getStatisticService().total();
		} else {
			topRequest = archmageApplication.getServiceHandler().getStatisticService().week();
		}
		topRequest.enqueue(this);
	}

	@Override
	public void onResponse(Call call, Response response) {
		hideProgressDialog();
		// Only list bodies from the two statistics paths replace the adapter; any other response
		// only hides the dialog.
		if (response.body() instanceof List
				&& (call.request().url().encodedPath().contains("stat/total") || call.request().url().encodedPath().contains("stat/week"))) {
			List items = (List) response.body();
			adapter = new TopItemAdapter(activity,
					items);
			((ListView) activity.findViewById(R.id.topPlayers))
					.setAdapter(adapter);

		}
	}

	@Override
	public void onFailure(Call call, Throwable t) {
		hideProgressDialog();
	}

}
