/*
 * Lets the player manage the card pool used in network games. onCreate sends a GetUserCards
 * request, and publish receives the reply listing purchasable cards with their costs, then fills
 * the grid with every known card. Tapping an owned card toggles its id in the "netcards" setting,
 * which checkMaxCards counts as disabled. Tapping a purchasable card asks for confirmation and
 * sends a buy request, whose reply also comes back through publish. A totem gallery and a pending
 * "filter" intent extra narrow the grid through invokeFilterMethod, and the options menu copies
 * "netcards" to and from ".desk" files on external storage.
 */
package ru.evvalin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import ru.calvalin.logic.Card;
import ru.calvalin.model.GetUserCards;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.service.ToastManager;
import ru.evvalin.util.Constant;
import ru.evvalin.view.NetworkCardsViewAdapter;
import ru.evvalin.view.TotemImageAdapter;

public class SelectNetworkCardsActivity extends NetworkHelperActivity implements AdapterView.OnItemClickListener
{
    /**
     * Lowest count of active owned cards, as computed by checkMaxCards, at which one more card may
     * still be disabled; it also fills the placeholder of the select_cards_max message.
     */
    private static int MIN_ALLOWED = 60;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ToastManager.getInstance().activityStart();

        setContentView(R.layout.select_cards);
        // No card id is set on this request; publish treats a reply whose getCardId() is above
        // zero as a purchase result and any other reply as the full card list.
        GetUserCards getUserCards = new GetUserCards();
        try {
            // If the package lookup fails, the version stays unset and the request is still sent.
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            getUserCards.setVersion(pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        sendMessage(getUserCards);
        findViewById(R.id.mode).setVisibility(View.GONE);
        Gallery gallery = (Gallery) findViewById(R.id.totemselect);
        gallery.setAdapter(new TotemImageAdapter(this));

        final GridView g = (GridView)findViewById(R.id.gallery);
        // The grid stays hidden and has no adapter until publish gets the card list, so filters
        // and clicks before then find no adapter.
        g.setVisibility(View.INVISIBLE);

        gallery.setAdapter(new TotemImageAdapter(this));
        gallery.setSelection(4);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // Gallery items are totem names as strings; the chosen one becomes the grid
                // filter.
                String totem = (String)parent.getItemAtPosition(position);
                invokeFilterMethod(totem, v);
            }
        });
        g.setOnItemClickListener(this);
    }

    @Override
    public void publish(Object data)
    {
        if (data instanceof GetUserCards) {
            GridView g = (GridView) findViewById(R.id.gallery);
            GetUserCards getUserCards = (GetUserCards) data;
            // A positive card id marks the reply to a purchase made in onItemClick: the bought
            // card leaves the purchasable map, so the grid then treats it as owned.
            if (getUserCards.getCardId()>0) {
                NetworkCardsViewAdapter adapter = (NetworkCardsViewAdapter) g.getAdapter();
                adapter.getCardsForBuy().remove(Integer.valueOf(getUserCards.getCardId()));
                ToastManager.getInstance().createToastAndShow(this, getResources().getText(R.string.done), Toast.LENGTH_SHORT);
                adapter.notifyDataSetChanged();
                return;
            }
            HashMap<Integer, Integer> cardsForBuy = new HashMap<Integer, Integer>();
            // The reply holds id:cost pairs separated by commas, e.g. "12:30,7:50" gives {12=30,
            // 7=50}; empty pieces, such as the one before a leading comma, are skipped.
            String cards[] = getUserCards.getCards().split(",");
            for (int i = 0; i < cards.length; i++)
            {
                if (cards[i].length() == 0)
                    continue;
                String card[] = cards[i].split(":");
                cardsForBuy.put(Integer.parseInt(card[0]), Integer.parseInt(card[1]));
            }

            g.setVisibility(View.VISIBLE);
            // The adapter gets every known card, not only purchasable ones; the map tells it which
            // cards can be bought and at what cost.
            g.setAdapter(new NetworkCardsViewAdapter(this, (List<Card>) GameConstants.getConstant(Constant.CARDS), cardsForBuy));
            g.setSelection(4);
            g.invalidate();
            // A totem filter passed by the caller is applied once the adapter exists, then removed
            // from the intent so a later list reply does not apply it again.
            if (getIntent().getStringExtra("filter") != null) {
                invokeFilterMethod(getIntent().getStringExtra("filter"), null);
                getIntent().removeExtra("filter");
            }
        } else {
            super.publish(data);
        }
    }

    /**
     * Replaces the adapter's card list with a subset of all known cards, keeping their order:
     * "paid" keeps cards present in the purchasable map, null keeps every card, and any other
     * value keeps cards whose totem equals it.
     */
    private void invokeFilterMethod(final String totem, View v) {
        if (GameConstants.getSettings().isVibrationEnable()) {
            Vibrator vibrator = (Vibrator) getSystemService("vibrator");
            vibrator.vibrate(40);
        }
        GridView g = (GridView)findViewById(R.id.gallery);
        NetworkCardsViewAdapter adapter = (NetworkCardsViewAdapter)g.getAdapter();
        LinkedList<Card> filteredCards = new LinkedList<Card>();
        List<Card> allCards = (List<Card>)GameConstants.getConstant(Constant.CARDS);
        // If the CARDS constant is not loaded, nothing happens, not even the wait message.
        if (allCards != null) {
            if(totem != null && totem.equals("paid")){
                for (int i = 0; i < allCards.size(); i++)
                {
                    Card card = allCards.get(i);
                    if (adapter != null && adapter.getCardsForBuy().containsKey(card.getId())){
                        filteredCards.add(card);
                    }
                }
            }
            else{
                for (int i = 0; i < allCards.size(); i++)
                {
                    Card card = allCards.get(i);
                    if(totem == null || totem.equals(card.getTotem()))
                    {
                        filteredCards.add(card);
                    }
                }
            }
            // Before the list reply there is no adapter, so the filtered list is dropped and the
            // player is asked to wait.
            if (adapter != null)
            {
                adapter.setCards(filteredCards);
                adapter.notifyDataSetChanged();
            }
            else
            {
                ToastManager.getInstance().createToastAndShow(this, getText(R.string.waituntilloaded),
                        Toast.LENGTH_SHORT);
            }
        }

    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
        super.onMenuOpened(featureId, menu);
        return true;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.network_cards_menu, menu);
        return true;
    }
    /**
     * Writes the "netcards" setting to archmage_<name>.desk at the external storage root; e.g.
     * "default" gives archmage_default.desk. Nothing is written if the root is not writable, and
     * any exception is only logged.
     */
    private void saveCardsToStorage(String name)
    {
        try {
            File root = Environment.getExternalStorageDirectory();
            if (root.canWrite()){
                File gpxfile = new File(root, "archmage_"+name+".desk");
                FileWriter gpxwriter = new FileWriter(gpxfile);
                BufferedWriter out = new BufferedWriter(gpxwriter);
                try {
                    out.write(GameConstants.getSettings().getPropertyByName("netcards"));
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            Log.e("archmage", e.getMessage(), e);
        }
    }
    /**
     * Unlike in saveCardsToStorage, name here is the full file name as listed, with prefix and
     * extension. Only the first line is read; it replaces "netcards", and the settings are saved
     * before the toast.
     */
    private void loadCardsFromStorage(String name)
    {
        try {
            File root = Environment.getExternalStorageDirectory();
            if (root.canRead()){
                File gpxfile = new File(root, name);
                FileReader gpxreader = new FileReader(gpxfile);
                BufferedReader out = new BufferedReader(gpxreader);
                GameConstants.getSettings().setPropertyByName("netcards", out.readLine());
                out.close();
                GameConstants.getSettings().save(this);
                Toast.makeText(getApplicationContext(), name + " loaded", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("archmage", e.getMessage(), e);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        // Clearing empties the disabled list and also overwrites archmage_default.desk with the
        // empty value.
        case R.id.id_clear_cards:
            GameConstants.getSettings().setPropertyByName("netcards", "");
            saveCardsToStorage("default");
            GameConstants.getSettings().save(this);
            break;
        case R.id.id_load:
        {
            File root = Environment.getExternalStorageDirectory();
            if (root.canRead()){
                // Lists the files in the storage root that end in ".desk", so a file saved under
                // any name appears, e.g. archmage_default.desk.
                final String[] items = root.list(new FilenameFilter() {

                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".desk");
                    }
                });
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Pick a file");
                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        loadCardsFromStorage(items[item]);
                        // The grid is refreshed after the load; it may still lack an adapter if
                        // the list reply has not arrived.
                        GridView g = (GridView) findViewById(R.id.gallery);
                        if (g != null && g.getAdapter() != null)
                        {
                            NetworkCardsViewAdapter adapter = (NetworkCardsViewAdapter) g.getAdapter();
                            adapter.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();

                try {
                    alert.show();
                } catch (Exception e) {
                    // ignore: the dialog could not be shown
                }
            }
            break;
        }
        case R.id.id_save:
            saveCardsToStorage("default");
            break;
        // Asks for a name and saves under archmage_<name>.desk; Cancel or dismissing the dialog
        // saves nothing.
        case R.id.id_save_as:
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setTitle(getText(R.string.save_select_as));
            alert.setMessage("");
            alert.setCancelable(true);

            // Set an EditText view to get user input 
            final EditText input = new EditText(this);
            alert.setView(input);

            alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String value = input.getText().toString();
                    saveCardsToStorage(value);
                }
            });

            alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            try {
                alert.show();
            } catch (Exception e) {
                // ignore: the dialog could not be shown
            }
            break;
        }
        default:
        }
        // Every menu item is reported as handled, including unknown ids.
        return true;
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long l)
    {
        final NetworkCardsViewAdapter imageAdapter = (NetworkCardsViewAdapter) parent.getAdapter();
        final Card card = (Card)imageAdapter.getItem(position);
        // Cards absent from the purchasable map are owned and are toggled in or out of the
        // "netcards" list; cards in the map go to the purchase confirmation below.
        if (!imageAdapter.getCardsForBuy().containsKey(card.getId()))
        {
            String str = GameConstants.getSettings().getPropertyByName("netcards");
            if (str == null)
                str = "";
            boolean active = true;
            // active means the card's id is not yet in "netcards"; e.g. "3,7,9" with card 7 gives
            // active false.
            String ids[] = str.split(",");
            for (int j = 0; j < ids.length; j++)
            {
                String id = ids[j];
                if (id.length()>0&&card.getId() == Integer.parseInt(id)){
                    active = false;
                    break;
                }
            }
            if (active)
            {
                // Disabling is refused when the active owned count is already below MIN_ALLOWED;
                // e.g. 100 cards, 20 purchasable and 25 disabled give 55, which is below 60.
                if (checkMaxCards() < MIN_ALLOWED) {
                    ToastManager.getInstance().createToastAndShow(this, MessageFormat.format(getResources().getText(R.string.select_cards_max).toString(),
                            MIN_ALLOWED), Toast.LENGTH_LONG);
                    return;
                }
                // Rebuilds the list from its non-empty ids and appends the new id, e.g. "3,9" plus
                // card 7 gives "3,9,7".
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < ids.length; i++) {
                    String id = ids[i];
                    if (sb.length() > 0)
                        sb.append(",");
                    if (id.length() > 0) {
                        sb.append(id);
                    }
                }
                if (sb.length() > 0)
                    sb.append(",");
                sb.append(""+card.getId());
                GameConstants.getSettings().setPropertyByName("netcards", sb.toString());
            }
            else
            {
                // Removes the card's id. The comma is added before the id is compared, so removing
                // 7 from "3,7,9" yields "3,,9"; the loops here and in checkMaxCards skip such
                // empty entries.
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < ids.length; i++) {
                    String id = ids[i];
                    if (id.length() > 0) {
                        if (sb.length() > 0)
                            sb.append(",");
                        if (card.getId() != Integer.parseInt(id)) {
                            sb.append(id);
                        }
                    }
                }
                GameConstants.getSettings().setPropertyByName("netcards", sb.toString());
            }
            // The toast shows the new active owned count from checkMaxCards.
            ToastManager.getInstance().createToastAndShow(this, ""+checkMaxCards(),
                    Toast.LENGTH_SHORT);
            GameConstants.getSettings().save(this);
            imageAdapter.notifyDataSetChanged();
            return;
        }
        // The cost comes from the map filled in publish and fills the confirm_buy_cost message.
        int cost = imageAdapter.getCardsForBuy().get(card.getId());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getText(R.string.confirm_buy_cost).toString();
        message = MessageFormat.format(message, cost);
        int yes = R.string.yes;
        builder.setMessage(message).setCancelable(true).
        setPositiveButton(yes, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                GetUserCards getUserCards = new GetUserCards();
                try {
                    PackageInfo pinfo = getPackageManager().getPackageInfo(
                            getPackageName(), 0);
                    getUserCards.setVersion(pinfo.versionName);
                } catch (PackageManager.NameNotFoundException e1) {
                }
                // Carrying a card id makes this a purchase request; its reply takes the
                // getCardId() > 0 branch in publish.
                getUserCards.setCardId(card.getId());
                sendMessage(getUserCards);

            }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }});
        AlertDialog dialog = builder.create();

        try {
            dialog.show();
        } catch (Exception e1) {
            // ignore: the dialog could not be shown
        }
    }
    /**
     * Counts active owned cards: all known cards, minus purchasable ones, minus non-empty ids in
     * "netcards". E.g. 100 cards, 20 purchasable and "3,,9" (2 disabled) give 78. It expects the
     * grid adapter to exist, which a grid click implies.
     */
    private int checkMaxCards() {
        GridView g = (GridView)findViewById(R.id.gallery);
        int notActive = ((NetworkCardsViewAdapter)g.getAdapter()).getCardsForBuy().size();
        String str = GameConstants.getSettings().getPropertyByName("netcards");
        if (str == null)
            str = "";
        int disabled = 0;
        String ids[] = str.split(",");
        List<Card> cards = (List<Card>)GameConstants.getConstant(Constant.CARDS);
        for (int j = 0; j < ids.length; j++)
            if (ids[j].length()>0)
                disabled += 1;
        return cards.size() - notActive - disabled;
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // The adapter cache is cleared on every pause, not only on destroy.
        clearCache();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        clearCache();
    }
    /**
     * The null checks cover a grid that never got an adapter because no list reply arrived.
     */
    protected void clearCache() {
        GridView g = (GridView) findViewById(R.id.gallery);
        if (g != null && g.getAdapter() != null) {
            NetworkCardsViewAdapter imageAdapter = (NetworkCardsViewAdapter) g.getAdapter();
            imageAdapter.clearCache();
        }
    }

}
