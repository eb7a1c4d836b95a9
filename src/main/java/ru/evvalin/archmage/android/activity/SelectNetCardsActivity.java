/*
 * Shows the card grid for the deck numbered 2, with purchasable cards loaded from a server. Each
 * time the screen resumes it requests the paid-card list. The reply is a JSON array of "id,cost"
 * strings, which fills the adapter's paid map, and deck 2 is then rebuilt without those cards.
 * Tapping a card in the paid map sends a buy request. The confirmation dialog appears only when
 * the cost is positive. A buy reply of "ok<id>" frees that card and toggles it in deck 2. Tapping
 * an unpaid card toggles it directly. Decks can also be saved, loaded and deleted by name through
 * application properties.
 */
package ru.evvalin.archmage.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.Request;
import ru.evvalin.archmage.android.app.Response;
import ru.evvalin.archmage.android.listener.ActionMessage;
import ru.evvalin.archmage.android.view.CardsImageAdapter;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.helper.CardsCollection;
import ru.evvalin.lite.R;

public class SelectNetCardsActivity extends SelectCardsActivity {
  /**
   * Server action paths. Replies are routed in postMessage by comparing Response.getAction() with
   * these values.
   */
  private static final String GET_CARDS_FOR_BUY = "/card/cardsList";
  private static final String SEND_BUY_CARD = "/card/buy";

  /**
   * Called when the activity is first created.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.selectnetcards);
    // The adapter is created only here. Every other handler fetches it back from R.id.gallery and
    // casts it, so that grid must keep holding a CardsImageAdapter.
    CardsImageAdapter cardsAdapter = new CardsImageAdapter(this);
    GridView cardGridView = (GridView) findViewById(R.id.gallery);
    cardGridView.setAdapter(cardsAdapter);
  }

  @Override
  protected void onPostResume() {
    if (ArchmageApplication.isDebug()) {
      Log.d(ArchmageApplication.APPLICATION_TAG, "> onPostResume");
    }
    super.onPostResume();
    try {
      // Sent from onPostResume, so the paid list is fetched again each time the activity returns
      // to the foreground. The progress dialog it shows is hidden in postMessage's finally block.
      sendRequest(new Request(SelectNetCardsActivity.GET_CARDS_FOR_BUY, true));
      showProgressDialog(null);
    } catch (Exception e) {
      Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
    } finally {
      if (ArchmageApplication.isDebug()) {
        Log.d(ArchmageApplication.APPLICATION_TAG, "< onPostResume");
      }
    }
  }

  @Override
  public void postMessage(ActionMessage actionMessage, Object object) {
    final String methodName = this.getClass().getSimpleName() + ".onResume";
    if (ArchmageApplication.isDebug()) {
      Log.d(ArchmageApplication.APPLICATION_TAG, " > " + methodName);
    }
    // Read before the switch so that the list-handling runnable can capture it as a final local.
    final CardsCollection cardsCollection = this.application.getCards();
    try {
      switch (actionMessage) {
        case HTTP_RESPONSE: {
          final Response response = (Response) object;
          // A buy reply counts as a success only if its body starts with "ok" followed by the card
          // id. For example, "ok17" gives substring(2) = "17" and cardId 17. Any other body leaves
          // the grid unchanged.
          if (SelectNetCardsActivity.SEND_BUY_CARD.equalsIgnoreCase(response.getAction())) {
            if (response.getResponse().startsWith("ok")) {
              // The view changes are queued on mHandler rather than done directly in this
              // callback.
              mHandler.post(new Runnable() {
                @Override
                public void run() {
                  int cardId = Integer.parseInt(response.getResponse().substring(2));
                  GridView cardGridView = (GridView) findViewById(R.id.gallery);
                  CardsImageAdapter cardsAdapter = (CardsImageAdapter) cardGridView.getAdapter();
                  // Dropping the id from the paid map means later taps on this card toggle it
                  // instead of offering a purchase. toggleCard then flips it in deck 2, and any
                  // exception from that call is swallowed.
                  cardsAdapter.getPaidCards().remove(Integer.valueOf(cardId));
                  try {
                    application.toggleCard(cardId, 2);
                  } catch (Exception e) {
                  }
                  cardsAdapter.notifyDataSetChanged();
                  TextView cardsCountView = (TextView) findViewById(R.id.cardsCount);
                  if (cardsCountView == null) {
                    showToast(SelectNetCardsActivity.this.getText(R.string.selectedCards).toString() + application.getSelectedCards(2).size(),
                              "", Toast.LENGTH_LONG, 0);
                  } else {
                    cardsCountView.setText(application.getSelectedCards(2).size() + "");
                    int count = application.getSelectedCards(2).size();
                    cardsCountView.setText("" + count);
                    // The count is shown red while deck 2 has fewer cards than
                    // application.getMinCards(), and green otherwise.
                    if (count < application.getMinCards()) {
                      cardsCountView.setTextColor(Color.RED);
                    } else {
                      cardsCountView.setTextColor(Color.GREEN);
                    }
                  }
                }
              });
            }
          }
          // This check uses exact case, unlike the buy check. After the runnable is queued, the
          // return skips super.postMessage, but the finally block still runs and hides the
          // progress dialog.
          if (SelectNetCardsActivity.GET_CARDS_FOR_BUY.equals(response.getAction())) {
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                String jsonResponse = response.getResponse();
                GridView cardGridView = (GridView) findViewById(R.id.gallery);
                CardsImageAdapter cardsAdapter = (CardsImageAdapter) cardGridView.getAdapter();
                try {
                  JSONArray jsonArray = new JSONArray(jsonResponse);
                  cardsAdapter.setMode(2);
                  for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element must be a String of the form "id,cost". For example, "12,50"
                    // stores 12 -> 50 in the paid map. An element of another type fails the cast,
                    // and a missing comma fails on cardData[1].
                    String data = (String) jsonArray.get(i);
                    String[] cardData = data.split(",");
                    cardsAdapter.getPaidCards().put(Integer.parseInt(cardData[0]), Integer.parseInt(cardData[1]));
                  }
                  // initialize net cards...
                  List<Card> cards = cardsCollection.getCards();
                  StringBuffer sb = new StringBuffer();
                  List<Integer> netCards = application.getSelectedCards(2);
                  // Rebuilds deck 2 as a comma-joined id list that leaves out paid cards. For
                  // example, selected [3, 12, 20] with paid {12} gives "3,20".
                  if (netCards.size() > 0) {
                    for (int i = 0; i < netCards.size(); i++) {
                      try {
                        Integer cardId = netCards.get(i);
                        if (!cardsAdapter.getPaidCards().containsKey(cardId)) {
                          if (sb.length() > 0) {
                            sb.append(',');
                          }
                          sb.append(cardId);
                        }
                      } catch (Exception e) {
                        Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
                      }
                    }
                  } else {
                    // If deck 2 is empty, every card in the collection that is not in the paid map
                    // is put into the deck instead.
                    for (int j = 0; j < cards.size(); j++) {
                      Card card = cards.get(j);
                      if (!cardsAdapter.getPaidCards().containsKey(card.getId())) {
                        if (sb.length() > 0) {
                          sb.append(',');
                        }
                        sb.append(card.getId());
                      }
                    }
                  }
                  // The string can be empty when every candidate card is paid.
                  application.updateDeck(2, sb.toString());
                } catch (JSONException e) {
                  Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
                }
                // Runs even if JSON parsing failed, so the grid shows whatever paid entries were
                // added before the failure.
                cardsAdapter.notifyDataSetChanged();
                TextView cardsCountView = (TextView) findViewById(R.id.cardsCount);
                if (cardsCountView == null) {
                  showToast(SelectNetCardsActivity.this.getText(R.string.selectedCards).toString() + application.getSelectedCards(2).size(),
                            "", Toast.LENGTH_LONG, 0);
                } else {
                  cardsCountView.setText(application.getSelectedCards(2).size() + "");
                  cardsCountView.setText(application.getSelectedCards(2).size() + "");
                  int count = application.getSelectedCards(2).size();
                  cardsCountView.setText(count + "");
                  if (count < application.getMinCards()) {
                    cardsCountView.setTextColor(Color.RED);
                  } else {
                    cardsCountView.setTextColor(Color.GREEN);
                  }
                }
              }
            });
            return;
          }
        }
        // Buy replies, other HTTP replies and all non-HTTP messages reach super.postMessage
        // through here.
        break;
      }
      super.postMessage(actionMessage, object);
    } catch (Exception e) {
      Log.e(ArchmageApplication.APPLICATION_TAG, methodName + " " + e.getMessage(), e);
    } finally {
      if (ArchmageApplication.isDebug()) {
        Log.d(ArchmageApplication.APPLICATION_TAG, " < " + methodName);
      }
      this.hideProgressDialog();
    }
  }


  @Override
  public void onItemClick(AdapterView<?> adapterView, final View view, int position, long id) {
    try {
      final GridView cardGridView = (GridView) findViewById(R.id.gallery);
      final CardsCollection cardsCollection = application.getCards();
      // Two adapter views feed this listener. The one tagged "totem" carries the totem name in
      // each item view's tag and filters the card grid. In the card grid, the clicked view's id is
      // the card id.
      if ("totem".equals(adapterView.getTag())) {
        String selectedTotem = (String) view.getTag();
        CardsImageAdapter cardsAdapter = (CardsImageAdapter) cardGridView.getAdapter();
        cardsAdapter.applyTotemFilter(selectedTotem);
        cardGridView.invalidateViews();
      } else {
        final int cardId = view.getId();
        CardsImageAdapter cardsAdapter = (CardsImageAdapter) cardGridView.getAdapter();
        // Membership in the paid map, not the cost, decides between buying and toggling.
        if (cardsAdapter.getPaidCards().containsKey(cardId)) {
          // need pay card...
          int cost = (Integer) cardsAdapter.getPaidCards().get(cardId);
          // A positive cost needs confirmation. A cost of 0 or below sends the buy request
          // immediately.
          if (cost > 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(this.getText(R.string.buy_cards));
            Card card = cardsCollection.getCardById(cardId);
            // The first "0" in the resource text becomes the card title, then the first "1" in the
            // result becomes the cost.
            String buyCardTemplate = this.getText(R.string.buy_card_for).toString().replaceFirst("0", card.getTitle())
                    .replaceFirst("1", ((Integer) cardsAdapter.getPaidCards().get(cardId)).toString());
            alert.setMessage(buyCardTemplate);
            alert.setPositiveButton(this.getText(R.string.buyCard), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Nothing changes locally here. The grid and deck are updated only when
                // postMessage receives an "ok<id>" reply.
                final Request request = new Request(SelectNetCardsActivity.SEND_BUY_CARD, true);
                request.getParameters().put("id", cardId);
                sendRequest(request);
              }
            });
            alert.setNegativeButton(this.getText(R.string.cancel), new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
              }
            });
            alert.show();
          } else {
            final Request request = new Request(SelectNetCardsActivity.SEND_BUY_CARD, true);
            request.getParameters().put("id", cardId);
            sendRequest(request);
          }
        } else {
          // An unpaid card is flipped in or out of deck 2 and the count display is refreshed at
          // once.
          application.toggleCard(cardId, 2);
          cardsAdapter.notifyDataSetChanged();
          TextView cardsCountView = (TextView) findViewById(R.id.cardsCount);
          if (cardsCountView == null) {
            showToast(getText(R.string.selectedCards).toString() + application.getSelectedCards(2).size(),
                      "", Toast.LENGTH_LONG, 0);
          } else {
            int count = application.getSelectedCards(2).size();
            cardsCountView.setText(count + "");
            if (count < application.getMinCards()) {
              cardsCountView.setTextColor(Color.RED);
            } else {
              cardsCountView.setTextColor(Color.GREEN);
            }
          }
        }
      }
    } catch (Exception e) {
      Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
    }
  }

  public void saveDeskAs(View view) {

    AlertDialog.Builder alert = new AlertDialog.Builder(this);
    alert.setTitle(getText(R.string.save_cards_title));
    alert.setMessage(getText(R.string.provide_desk_name));

    // Set an EditText view to get user input
    final EditText input = new EditText(this);
    // Prefilled with the last name saved under "net.desk.user.name", or "My Deck" when no name has
    // been stored yet.
    input.setText(application.getProperty("net.desk.user.name", "My Deck"));
    alert.setView(input);

    alert.setPositiveButton(R.string.save_select, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        String value = input.getText().toString();
        // An empty name saves nothing and leaves the stored name as it was. The dialog simply
        // closes.
        if (value != null && value.length() > 0) {
          application.saveDeckAs(value);
          application.setProperty("net.desk.user.name", value);
        }
      }
    });

    alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
      }
    });
    alert.show();
  }

  public void loadDesk(View view) {
    // Saved decks are the application property names starting with "cards.". Each name is passed
    // unchanged to loadDeck.
    List<String> items = (List<String>) this.application.getPropertiesNames("cards.");
    if (items == null || items.isEmpty()) {
      if (ArchmageApplication.isDebug()) {
        Log.d(ArchmageApplication.APPLICATION_TAG, "nothing to load");
      }
      showToast(this.getText(R.string.nodescsforload).toString(), "", Toast.LENGTH_LONG, 0);
    } else {
      // Copied into a CharSequence array because AlertDialog.Builder.setItems takes one, and the
      // click listener reads the chosen name back from it by index.
      CharSequence[] _items = new CharSequence[items.size()];
      for (int i = 0; i < items.size(); i++) {
        final String str = items.get(i);
        _items[i] = str;
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder = builder.setTitle(getText(R.string.select_desk_for_load));
      AlertDialog alert = builder.setItems(_items, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          String selectedDesk = (String) _items[which];
          application.loadDeck(selectedDesk);
          GridView cardGridView = (GridView) findViewById(R.id.gallery);
          CardsImageAdapter cardsAdapter = (CardsImageAdapter) cardGridView.getAdapter();
          // The grid is redrawn from the loaded selection. The count view is not touched here.
          cardsAdapter.notifyDataSetChanged();
          showToast(getText(R.string.desk_loaded).toString(), "", Toast.LENGTH_LONG, 0);
        }
      }).create();
      alert.show();
    }
  }

  public void deleteDesk(View view) {
    // Lists the same "cards." property names as loadDesk, then passes the picked name to
    // deleteDeck.
    List<String> items = (List<String>) this.application.getPropertiesNames("cards.");
    if (items.isEmpty()) {
      showToast(this.getText(R.string.no_desk_for_remove).toString(), "", Toast.LENGTH_LONG, 0);
    } else {
      CharSequence[] _items = new CharSequence[items.size()];
      for (int i = 0; i < items.size(); i++) {
        final String str = items.get(i);
        _items[i] = str;
      }
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder = builder.setTitle(getText(R.string.select_desk_for_load));
      AlertDialog alert = builder.setItems(_items, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          String deskForRemove = (String) _items[which];
          application.deleteDeck(deskForRemove);
          showToast(getText(R.string.desk_removed).toString(), "", Toast.LENGTH_LONG, 0);
        }
      }).create();
      alert.show();
    }
  }
}
