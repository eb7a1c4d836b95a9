/*
 * Shows players in a dialog, each with win count, name, avatar and an unread-message marker.
 * Tapping a row closes that dialog and opens a private chat dialog for that player. The adapter
 * keeps the activity, list and dialog passed to its constructor and reads the list directly,
 * without copying it.
 */
package ru.evvalin.archmage.android.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.PlayerPanelUtils;
import ru.evvalin.archmage.android.util.view.CircleImageCallback;
import ru.evvalin.archmage.android.view.dialogue.PrivateChatDialogueBuilder;
import ru.evvalin.archmage.model.game.PlayerInfo;
import ru.evvalin.lite.R;

public class PrivatePlayersAdapter extends BaseAdapter {

    private List<PlayerInfo> data;
    private Activity context;
    private LayoutInflater inflater;
    /**
     * Closed just before the chat dialog opens on a row tap.
     */
    private Dialog customDialog;

    public PrivatePlayersAdapter(Activity context, List<PlayerInfo> data, Dialog customDialog) {

        this.context = context;
        this.data = data;
        this.customDialog = customDialog;

        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the player's hashCode, so it follows the element rather than its position.
        return data.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        final PlayerInfo item = (PlayerInfo) getItem(position);

        if (convertView == null)
            convertView = inflater.inflate(R.layout.player_item, null);


        AppCompatTextView t = (AppCompatTextView) convertView.findViewById(R.id.playerWins);
        t.setText(String.valueOf(item.getWins()));
        t.setTypeface(ArchmageApplication.getArchmageApplication().getTypeface("toxia"));

        // The row carries the player id as a string tag, e.g. id 42 becomes "42".
        convertView.setTag(String.valueOf(item.getId()));

        t = (AppCompatTextView) convertView.findViewById(R.id.playerName);
        t.setText(PlayerPanelUtils.wrapName(item.getName(),11));
        t.setTypeface(ArchmageApplication.getArchmageApplication().getTypeface("toxia"));


        AppCompatImageView image= (AppCompatImageView) convertView.findViewById(R.id.playerImage);

        // Only values starting with "http" or "file" are loaded. Null and other values show the
        // default face.
        ArchmageClientApplication.getArchmageApplication().getPicasso().cancelRequest(image);
        // The default face is set before any load, so a reused row never keeps the previous
        // player's avatar while the new one loads or when none is loaded.
        image.setImageResource(R.drawable.noface);
        if (item.getImg() != null) {
            if (item.getImg().startsWith("http") || item.getImg().startsWith("file")) {
                ArchmageClientApplication.getArchmageApplication().getPicasso().load(item.getImg()).into(image, new CircleImageCallback(image,R.drawable.noface));
            }
        }

        // The marker shows only for a message count above zero.
        convertView.findViewById(R.id.playerMsg).setVisibility(item.getMessages()>0?View.VISIBLE:View.GONE);


        // A new listener is set on every bind so it captures this row's current player, not the
        // one the view was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                new PrivateChatDialogueBuilder(context, item).show();
            }
        });

        return convertView;
    }
}
