/*
 * Lets the player join an existing network game passed in the "selectedgame" extra. onCreate fills
 * the form from that game: a card-set spinner, a locked game-type spinner, the saved player name,
 * a password row shown only when the game needs one, the opponent's stats and version, and a tower
 * image read from local storage or downloaded in the background and cached. joinBattle, called
 * from the layout's button, saves the choices, sends a RequestBattle and shows a waiting dialog.
 * publish closes that dialog when any reply arrives. An exception in onCreate or joinBattle is
 * sent to the server as a user-error TextMessage and closes the screen.
 */
package ru.evvalin.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.util.LinkedList;

import org.apache.commons.io.IOUtils;

import ru.calvalin.logic.Card;
import ru.calvalin.model.Message;
import ru.calvalin.model.RequestBattle;
import ru.calvalin.model.TextMessage;
import ru.calvalin.util.GameConstants;
import ru.evvalin.R;
import ru.evvalin.service.ToastManager;
import ru.evvalin.util.Constant;
import ru.evvalin.util.Utility;
import ru.evvalin.view.GameViewDesc;
import ru.evvalin.view.RecycleSafeImageView;

public class JoinBattleActivity extends NetworkHelperActivity {

    /**
     * Game description taken from the intent extras; every form field and the join request are
     * built from it.
     */
    private GameViewDesc selectedGame;
    /**
     * Waiting dialog shown after the join request is sent; publish dismisses it.
     */
    private AlertDialog alertDialog;
    /**
     * Tower image currently shown, set on the UI thread either in onCreate or after the download
     * finishes.
     */
    private Drawable dr;
    /**
     * Base address; the image file name is appended to it.
     */
    private final static String IMPROVEMENTS_URL = "http://game-assets.example/improvements/images/";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            selectedGame = (GameViewDesc) getIntent().getExtras().get("selectedgame");
            setContentView(R.layout.requestbattle);
            Spinner spinner = (Spinner) findViewById(R.id.cardsForBattle);
            String speshialTowers = GameConstants.getSettings().getPropertyByName("netnotifier4");
            String crystalTowers = GameConstants.getSettings().getPropertyByName("netnotifier5");
            // The card-set choice stays enabled if either of the two settings is present.
            if (speshialTowers == null && crystalTowers == null) {
                spinner.setEnabled(false);
            }
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.cards_prompt_array, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            Spinner gameTypeSpinner = (Spinner) findViewById(R.id.gameType);
            ArrayAdapter<CharSequence> gameTypeAdapter = ArrayAdapter.createFromResource(this, R.array.game_type_prompt_array, android.R.layout.simple_spinner_item);
            gameTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            gameTypeSpinner.setAdapter(gameTypeAdapter);
            // The spinner index is the game's type number, and it is locked so the player cannot
            // change it.
            gameTypeSpinner.setSelection(selectedGame.getGameType());
            gameTypeSpinner.setEnabled(false);
            EditText editText = (EditText) findViewById(R.id.playerName);
            if (editText != null) {
                editText.setText(GameConstants.getSettings().getUserName());
            }
            // The password row is hidden, and joinBattle sends no password when the game needs
            // none.
            if (!selectedGame.isNeedPassword()) {
                TableRow row = (TableRow) findViewById(R.id.passwordRow);
                row.setVisibility(View.GONE);
            }
            setTextOnButton(R.id.tower, selectedGame.getPlayer().getTower());
            setTextOnButton(R.id.wall, selectedGame.getPlayer().getWall());
            setTextOnButton(R.id.bricks, selectedGame.getPlayer().getBrick());
            setTextOnButton(R.id.magic, selectedGame.getPlayer().getMagic());
            setTextOnButton(R.id.zoo, selectedGame.getPlayer().getZoo());

            TextView gameversion = (TextView) findViewById(R.id.gameversion);
            gameversion.setText(selectedGame.getVersion());

            final RecycleSafeImageView image = (RecycleSafeImageView) findViewById(R.id.towerhead);
            // Towers named "blue" or "red" (any case) get no downloaded image.
            if (image != null && !selectedGame.getPlayer().getTowerName().equalsIgnoreCase("blue")
                    && !selectedGame.getPlayer().getTowerName().equalsIgnoreCase("red")) {
                final String imgName = selectedGame.getPlayer().getTowerName() + ".png";
                // A name that carries a directory part loads nothing, so no image is shown.
                if (!isFileNameOnly(imgName)) {
                    dr = null;
                } else if (Utility.fileExist("Archmage" + File.separator + imgName)) {
                    final byte[] b = Utility.loadFromFile("Archmage" + File.separator + imgName);
                    final ByteArrayInputStream bais = new ByteArrayInputStream(b);
                    dr = Drawable.createFromStream(bais, selectedGame.getPlayer().getTowerName());
                    bais.close();
                } else {
                    // The image is fetched off the UI thread and shown once it has arrived.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                // Downloads the image, writes it to the cache and decodes it; any
                                // failure is ignored, and the view keeps no tower image.
                                final InputStream is = (InputStream) new URL(IMPROVEMENTS_URL + imgName).getContent();
                                final byte[] b = IOUtils.toByteArray(is);
                                is.close();
                                Utility.writeToFile("Archmage" + File.separator + imgName, b);
                                final ByteArrayInputStream bais = new ByteArrayInputStream(b);
                                final Drawable fetched = Drawable.createFromStream(bais, selectedGame.getPlayer().getTowerName());
                                bais.close();
                                // Views may only be touched on the UI thread, so the decoded image
                                // is handed back there.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        dr = fetched;
                                        image.setImageDrawable(dr);
                                        image.invalidate();
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                }
                // Only the cached-file path has set dr by this point; in the download path the UI
                // runnable shows the image later.
                if (dr != null) {
                    image.setImageDrawable(dr);
                    image.invalidate();
                }
            }
        } catch (Exception e) {
            // The stack trace goes into the error text so the server receives it whole before the
            // screen closes.
            final ByteArrayOutputStream writer = new ByteArrayOutputStream();
            e.printStackTrace(new PrintWriter(writer, true));
            TextMessage tx = new TextMessage();
            tx.setText(e.getMessage() + " " + writer.toString());
            tx.setType(TextMessage.MESSAGE_TYPE_USER_ERROR);
            sendMessage(tx);
            finish();
        }
    }

    /**
     * True only for a non-empty name with no directory part, e.g. "knight.png" passes, but
     * "a/knight.png" fails because getName returns just "knight.png".
     */
    private static boolean isFileNameOnly(String name) {
        return name.length() > 0 && new File(name).getName().equals(name);
    }

    /**
     * Only Button views get the number as text; a missing view or any other view type is skipped.
     */
    private void setTextOnButton(int viewId, int value) {
        View v = findViewById(viewId);
        if (v != null && v instanceof Button) {
            ((Button) v).setText("" + value);
        }
    }

    public void joinBattle(View view) {
        try {
            RequestBattle requestBattle = new RequestBattle();
            EditText name = (EditText) findViewById(R.id.playerName);
            // A password is attached only when the game asks for one; an empty field sends an
            // empty password.
            if (selectedGame.isNeedPassword()) {
                EditText gamePassword = (EditText) findViewById(R.id.gamePassword);
                if (gamePassword.getText() != null && gamePassword.getText().length() >= 0) {
                    requestBattle.setPassword(gamePassword.getText().toString());
                }
            }
            requestBattle.setName(name.getText().toString());
            requestBattle.setGameId(selectedGame.getGameId());
            StringBuffer sb = new StringBuffer();
            LinkedList<Card> cards = (LinkedList<Card>) GameConstants.getConstant(Constant.CARDS);
            Card card;
            Spinner cardsSpinner = (Spinner) findViewById(R.id.cardsForBattle);

            if (cardsSpinner != null) {
                // The chosen spinner position is saved to settings before the request is sent, so
                // it is kept even if the name check fails.
                GameConstants.getSettings().setPropertyByName("cardsForBattle", "" + cardsSpinner.getSelectedItemPosition());
                GameConstants.getSettings().save(this);
            }

            switch (cardsSpinner.getSelectedItemPosition()) {
                // Position 1 sends the ids of external cards joined with commas, e.g. ids 12 and
                // 40 give "12,40,".
                case 1: {
                    for (int i = 0; i < cards.size(); i++) {
                        card = cards.get(i);
                        if (card.isExternal()) {
                            sb.append(card.getId());
                            sb.append(",");
                        }
                    }
                    requestBattle.setAllowedCards(sb.toString());
                    break;
                }
                default: {
                    // Every other position sends the card list stored under "netcards".
                    requestBattle.setAllowedCards(GameConstants.getSettings().getPropertyByName("netcards"));
                }
            }
            try {
                PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                requestBattle.setVersion(pinfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                ;
            }
            // A non-empty name is required: the request is sent, the name is saved and the
            // settings are also written to default.properties in the Archmage folder before the
            // waiting dialog appears.
            if (requestBattle.getName() != null && requestBattle.getName().length() > 0) {
                sendMessage(requestBattle);
                GameConstants.getSettings().setUserName(requestBattle.getName());
                GameConstants.getSettings().save(this);
                Utility.writeToFile("Archmage" + File.separator + "default.properties", GameConstants.getSettings().getProperties());
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.connectToGame))
                        .setCancelable(true);
                alertDialog = builder.create();
                alertDialog.show();
            } else {
                ToastManager.getInstance().createToastAndShow(JoinBattleActivity.this,
                        getResources().getText(R.string.namemustbeprovided), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            final ByteArrayOutputStream writer = new ByteArrayOutputStream();
            e.printStackTrace(new PrintWriter(writer, true));
            TextMessage tx = new TextMessage();
            tx.setText(e.getMessage() + " " + writer.toString());
            tx.setType(TextMessage.MESSAGE_TYPE_USER_ERROR);
            sendMessage(tx);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from a launched activity closes this screen as well.
        finish();
    }

    @Override
    public void publish(Object object) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (object instanceof TextMessage && ((Message) object).getUserId() <= 0) {
            TextMessage textMessage = (TextMessage) object;
            ToastManager.getInstance().createToastAndShow(this, textMessage.getText(),
                    Toast.LENGTH_LONG);
        } else {
            super.publish(object);
        }
    }

    @Override
    public void onDestroy() {
        // dr is only ever created from PNG bytes, hence the BitmapDrawable cast. It is recycled at
        // destroy, as the tower view still draws it after a pause. Clearing it after recycling
        // keeps the bitmap from being recycled twice.
        if (dr != null) {
            ((BitmapDrawable) dr).getBitmap().recycle();
            dr = null;
        }
        super.onDestroy();
    }
}
