/*
 * Shows the player's improvements in a list, and lets them buy, sell, sell all or switch to an
 * improvement through server requests. Each resume asks the server for the list. Replies to the
 * list, buy, sell and switch actions all come back to postHttpMessage, where each is read as the
 * full improvement list and the ListView is rebuilt from it. Tapping a row opens a dialog built by
 * onItemClick. A view whose tag holds a row position can open the dialog in showOptionsDialog,
 * which adds selling all. Each dialog button sends a request and shows a progress dialog until the
 * reply rebuilds the list.
 */
package ru.evvalin.archmage.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fedorvlasov.lazylist.LazyAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.Request;
import ru.evvalin.archmage.android.app.Response;
import ru.evvalin.archmage.model.ImprovementItem;
import ru.evvalin.lite.R;

public class ImprovementsActivity extends NetBaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Server action paths for requests. Replies are matched against these without regard to case.
	 */
	private static final String LIST = "/imp/list";
	private static final String BUY = "/imp/buy";
	private static final String SELL = "/imp/sell";
	private static final String SWITCH = "/imp/switchTo";

	public ImprovementsActivity() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.improvementslist);
	}

	@Override
	public void postHttpMessage(Response response) {
		String methodName = getClass().getSimpleName() + ".postHttpMessage";
		if (ArchmageApplication.isDebug())
			Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
		try {
			// All four actions reply with the whole list, so one rebuild handles them; any other
			// action goes to the base class.
			if (LIST.equalsIgnoreCase(response.getAction()) || BUY.equalsIgnoreCase(response.getAction())
					|| SELL.equalsIgnoreCase(response.getAction()) || SWITCH.equalsIgnoreCase(response.getAction())) {
				updateImprovementsList(response);
			} else {
				super.postHttpMessage(response);
			}
		} catch (Exception ex) {
			// A malformed reply, such as a missing required JSON key, ends up here, and the list
			// already on screen stays as it was.
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + ex.getMessage(), ex);
		} finally {
			if (ArchmageApplication.isDebug())
				Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
		}
	}

	private void updateImprovementsList(Response response) throws Exception {
		// The reply body must be a JSON array of objects; an empty array gives an empty list.
		JSONArray jsonResponse = new JSONArray(response.getResponse());
		ArrayList<ImprovementItem> list = new ArrayList<ImprovementItem>();

		for (int i = 0; i < jsonResponse.length(); i++) {
			JSONObject improvement = (JSONObject) jsonResponse.get(i);
			ImprovementItem improvementItem = new ImprovementItem();
			improvementItem.setDescription(improvement.getString("desc"));
			improvementItem.setLongDescription(improvement.getString("longDesc"));
			improvementItem.setId(improvement.getInt("id"));
			// The image, sell, sell-all and switch fields are optional and are read only when
			// present and non-null; the other fields must be there.
			if (!improvement.isNull("img"))
				improvementItem.setThumbnail(improvement.getString("img"));
			improvementItem.setActive(improvement.getBoolean("active"));
			improvementItem.setTitle(improvement.getString("title"));
			// split the price into gold, silver and copper coins
			int buy = improvement.getInt("buy");
			// Splits a price such as buy = 347 into gold 3, silver (347 - 300) / 10 = 4 and copper
			// 347 - 300 - 40 = 7.
			int gold = buy / 100;
			int silver = (buy - gold * 100) / 10;
			int copper = buy - gold * 100 - silver * 10;
			improvementItem.setGoldCoins(gold);
			improvementItem.setCopperCoins(copper);
			improvementItem.setSilverCoins(silver);
			if (!improvement.isNull("sell"))
				improvementItem.setSellCost(improvement.getInt("sell"));
			if (!improvement.isNull("sw"))
				improvementItem.setCanSwitch(improvement.getBoolean("sw"));
			if (!improvement.isNull("sellAll"))
				improvementItem.setSellAllCost(improvement.getInt("sellAll"));
			list.add(improvementItem);
		}

		ListView view = (ListView) findViewById(R.id.list);
		// A new adapter replaces the old one on each reply, so the rows always match the latest
		// list from the server.
		LazyAdapter adapter = new LazyAdapter(this, list);
		view.setAdapter(adapter);
		view.setSelector(new PaintDrawable(Color.BLUE));
		view.setClickable(true);
		view.setItemsCanFocus(false);
		view.setOnItemClickListener(this);

		// The confirmation toast is shown only after the list is rebuilt; a switch reply rebuilds
		// the list without a toast.
		if (BUY.equalsIgnoreCase(response.getAction())) {
			showToast(getText(R.string.buy_complete).toString(), "", Toast.LENGTH_LONG, 1);
		}
		if (SELL.equalsIgnoreCase(response.getAction())) {
			showToast(getText(R.string.sold_complete).toString(), "", Toast.LENGTH_LONG, 1);
		}
	}

	protected void onPostResume() {
		super.onPostResume();
		String methodName = getClass().getSimpleName() + ".onPostResume";
		if (ArchmageApplication.isDebug())
			Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
		try {
			// The list is requested on every resume, so returning to this screen always reloads
			// it.
			sendRequest(new Request(LIST));
			showProgressDialog(null);
			registerReceiver(networkBroadcastReceiver, new IntentFilter(
					"ru.evvalin.archmage.android.app.NetworkBroadcastReceiver"));
		} catch (final Exception ex) {
			Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + ex.getMessage(), ex);
		} finally {
			if (ArchmageApplication.isDebug())
				Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
		}
	}

	public void onItemClick(AdapterView<?> list, View view, int position, long id) {
		LazyAdapter adapter = (LazyAdapter) list.getAdapter();
		// The item is final so that the button listeners below can read its id after this method
		// returns.
		final ImprovementItem item = (ImprovementItem) adapter.getItem(position);
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(item.getTitle());
		StringBuffer messages = new StringBuffer();
		messages.append(item.getLongDescription());
		if (item.getCost() > 0)
			messages.append("\r\nCost: " + item.getCost());
		alert.setMessage(messages.toString());
		alert.setIcon(R.drawable.icon);

		// Buy is offered only for priced items that cannot be switched to; a switchable item gets
		// Switch in the same positive slot instead.
		if (item.getCost() > 0 && !item.isCanSwitch()) {
			alert.setPositiveButton(getText(R.string.buy), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					Request request = new Request(BUY);
					request.getParameters().put("id", item.getId());
					sendRequest(request);
					showProgressDialog(null);
				}
			});
		}
		if (item.isCanSwitch()) {
			alert.setPositiveButton(getText(R.string.switchTo), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					Request request = new Request(SWITCH);
					request.getParameters().put("id", item.getId());
					sendRequest(request);
					showProgressDialog(null);
				}
			});
		}
		if (item.getSellCost() > 0) {
			// The sell label's {0} placeholder is replaced with the sell price, for example "Sell
			// for {0}" becomes "Sell for 5".
			alert.setNeutralButton(
					getText(R.string.sell).toString().replaceAll("\\{0\\}", "" + item.getSellCost()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							Request request = new Request(SELL);
							request.getParameters().put("id", item.getId());
							sendRequest(request);
							showProgressDialog(null);
						}
					});
		}
		alert.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		alert.show();
	}

	public void showOptionsDialog(View v) {
		// The tag holds the row position as an Integer; a view without a tag opens nothing.
		if (v.getTag() == null)
			return;
		Integer position = (Integer) v.getTag();
		ListView list = (ListView) findViewById(R.id.list);
		LazyAdapter adapter = (LazyAdapter) list.getAdapter();
		final ImprovementItem item = (ImprovementItem) adapter.getItem(position.intValue());
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle(item.getTitle());
		StringBuffer messages = new StringBuffer();
		messages.append(item.getLongDescription());
		if (item.getCost() > 0)
			messages.append("\r\nCost: " + item.getCost());
		alert.setMessage(messages.toString());
		alert.setIcon(R.drawable.icon);
		alert.setNegativeButton(getText(R.string.cancel), this);
		if (item.isCanSwitch()) {
			alert.setPositiveButton(getText(R.string.switchTo), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					Request request = new Request(SWITCH);
					request.getParameters().put("id", item.getId());
					sendRequest(request);
					showProgressDialog(null);
				}
			});
		}
		// Sell all appears only when it is worth more than a single sale, for example sell 5 and
		// sellAll 15. The Builder keeps only one negative button, so this replaces the cancel
		// button set above.
		if (item.getSellCost() > 0 && item.getSellAllCost() > item.getSellCost()) {
			alert.setNegativeButton(
					getText(R.string.sellall).toString().replaceAll("\\{0\\}", "" + item.getSellAllCost()),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Request request = new Request(SELL);
							request.getParameters().put("id", item.getId());
							// The extra "all" parameter is all that separates a sell-all request
							// from a single sale; both use the sell action.
							request.getParameters().put("all", "1");
							sendRequest(request);
							showProgressDialog(null);
						}
					});
		}
		alert.create().show();
	}
}
