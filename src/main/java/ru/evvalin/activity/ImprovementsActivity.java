/*
 * Shows the improvements the player can buy or sell and the player's bronze, silver and gold coin
 * counts. On creation it starts the network service, registers itself as a listener, shows the
 * coins stored in settings and sends a GetImprovementList request. The reply arrives in publish as
 * an XML string, which a SAX handler turns into list items and fresh coin counts. Tapping the
 * "cards" or "coins" entries opens other screens. Tapping an active item opens a confirm dialog
 * that sends a BuyImprovement, and owned items with a sell cost also get a sell path through
 * sellItem.
 */
package ru.evvalin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fedorvlasov.lazylist.LazyAdapter;

import java.io.ByteArrayInputStream;
import java.text.MessageFormat;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import ru.calvalin.model.BuyImprovement;
import ru.calvalin.model.GetImprovementList;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.network.NetworkService;
import ru.evvalin.util.XMLImprovementsHandler;
import ru.evvalin.view.ImprovementItem;

public class ImprovementsActivity extends NetworkHelperActivity implements AdapterView.OnItemClickListener {

    /**
     * Looked up in publish once a list arrives; onDestroy detaches its adapter.
     */
    ListView list;

    /**
     * Adapter over the parsed items; it owns the image loader whose thread onDestroy stops and
     * whose cache the click listener clears.
     */
    LazyAdapter adapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.improvementslist);
        // The service is started and this activity registered before the request goes out, so the
        // reply can reach publish.
        NetworkService.startService();
        NetworkService.registryListener(ImprovementsActivity.this);
        GetImprovementList get = new GetImprovementList();
        // "" + boolean sends the flag as the text "true" or "false".
        get.setLight("" + GameConstants.isLight());
        // Coins saved in settings are shown at once; the server's reply replaces them in publish.
        String coins = GameConstants.getSettings().getPropertyByName("coins");
        setCoins(coins);
        sendMessage(get);
    }

    /**
     * Expects three colon-separated fields in bronze, silver, gold order, e.g. "10:5:1" puts 10 on
     * the bronze button, 5 on silver and 1 on gold; null or empty input leaves the buttons
     * unchanged.
     */
    public void setCoins(String coins) {
        if (coins != null && coins.length() > 0) {
            Button bronze = (Button) findViewById(R.id.coperCoins);
            Button silver = (Button) findViewById(R.id.silverCoins);
            Button gold = (Button) findViewById(R.id.goldCoins);
            String[] coinsList = coins.split(":");
            bronze.setText(coinsList[0]);
            silver.setText(coinsList[1]);
            gold.setText(coinsList[2]);
        }
    }

    /**
     * Builds a new SAX parser for each reply and rebuilds the list view from it, so every reply
     * replaces the whole list.
     */
    @Override
    public void publish(Object obj) {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // the list comes from the network, so external entities are not resolved
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            XMLImprovementsHandler xmlHandler = new XMLImprovementsHandler();
            xr.setContentHandler(xmlHandler);
            // Only String payloads are parsed; any other object is ignored.
            if (obj instanceof String) {
                InputSource source = new InputSource(
                        new ByteArrayInputStream(((String) obj).getBytes()));
                xr.parse(source);
                list = (ListView) findViewById(R.id.list);
                adapter = new LazyAdapter(this, xmlHandler
                        .getImprovementsList(), true);
                list.setAdapter(adapter);
                list.setSelector(new PaintDrawable(Color.BLUE));
                list.invalidate();
                list.setClickable(true);
                // Rows do not take focus, so a tap reaches onItemClick instead of a child view.
                list.setItemsCanFocus(false);
                list.setOnItemClickListener(this);
                setCoins(xmlHandler.getCoins());
            }
        } catch (Exception e) {
            // A parse or view error is only logged, and the previous list and coins stay on
            // screen.
            Log.e("archmage", e.getMessage(), e);
        }
    }

    /**
     * The image loader thread is stopped only if an adapter was ever built, i.e. after at least
     * one reply was parsed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null && adapter.imageLoader != null) {
            adapter.imageLoader.stopThread();
            list.setAdapter(null);
        }
    }

    /**
     * Drops every cached image and redraws the rows, so their images are loaded again.
     */
    public View.OnClickListener listener = new View.OnClickListener() {
        public void onClick(View arg0) {
            adapter.imageLoader.clearCache();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * String rows are special entries matched case-insensitively; every other row is taken to be
     * an ImprovementItem.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long arg3) {
        Object obj = ((ListView) findViewById(R.id.list)).getItemAtPosition(index);
        if (obj instanceof String) {
            if (((String) obj).equalsIgnoreCase("cards")) {
                Intent myIntent = new Intent(ImprovementsActivity.this, SelectNetworkCardsActivity.class);
                myIntent.putExtra("filter", "paid");
                // A negative request code means no result comes back to this activity.
                startActivityForResult(myIntent, -1);
            }
            if (((String) obj).equalsIgnoreCase("coins")) {
                Intent myIntent = new Intent(ImprovementsActivity.this, SMSDonation.class);
                startActivityForResult(myIntent, -1);
            }
        } else {
            final ImprovementItem improvementItem = (ImprovementItem) ((ListView) findViewById(R.id.list)).getItemAtPosition(index);
            // Taps on inactive items do nothing.
            if (improvementItem.isActive()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                int confMsg = R.string.confirm_buy;
                int yes = R.string.yes;
                String messageTxt = getString(confMsg);
                if (improvementItem.getLongDescription() != null) {
                    // The item's long description, if any, goes on a new line under the confirm
                    // text.
                    messageTxt = messageTxt + "\r\n" + improvementItem.getLongDescription();
                }
                builder.setMessage(messageTxt)
                        .setCancelable(true)
                        .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                BuyImprovement buy = new BuyImprovement();
                                buy.setImprovementId(improvementItem.getId());
                                buy.setLight("" + GameConstants.isLight());
                                sendMessage(buy);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                // The sell button appears only for items the player already has and that sell for
                // more than zero.
                if (improvementItem.isPresent() && improvementItem.getSellCost() > 0) {
                    builder.setNeutralButton(getText(R.string.sell), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            sellItem(improvementItem);
                        }
                    });
                }
                AlertDialog alert = builder.create();
                try {
                    // If the dialog cannot be shown, the user is sent back to the start activity.
                    alert.show();
                } catch (Exception e) {
                    returnToStartActivity();
                }
            }
        }
    }


    /**
     * Second confirm step for selling: the message shows the sell cost, and Yes sends the same
     * BuyImprovement as buying but with the sell flag set to 1.
     */
    public void sellItem(final ImprovementItem improvementItem) {
        int confMsg = R.string.sell_for;
        int yes = R.string.yes;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The resource text is a MessageFormat pattern whose {0} becomes the sell cost, e.g. cost
        // 1500 is shown as "1,500" in an English locale.
        MessageFormat format = new MessageFormat(getText(confMsg).toString());
        builder.setMessage(format.format(new Object[]{Integer.valueOf(improvementItem.getSellCost())}))
                .setCancelable(true)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        BuyImprovement buy = new BuyImprovement();
                        buy.setImprovementId(improvementItem.getId());
                        buy.setSell(1);
                        buy.setLight("" + GameConstants.isLight());
                        sendMessage(buy);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        // A failure to show this dialog is ignored, and nothing is sent.
        try {
            alert.show();
        } catch (Exception e) {
        }
    }

}
