/*
 * Shows a window that lists the given players in a grid. The dialog comes from DialogueBuilder
 * with the active-players string as its title and no icon, and the adapter also receives the
 * dialog itself.
 */
package ru.evvalin.archmage.android.view.dialogue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.GridView;

import java.util.List;

import ru.evvalin.archmage.android.adapter.PrivatePlayersAdapter;
import ru.evvalin.archmage.model.game.PlayerInfo;
import ru.evvalin.lite.R;

public class PrivateDialogBuilder {
    private Activity context;
    private List<PlayerInfo> privatePlayers;

    public PrivateDialogBuilder(Activity context, List<PlayerInfo> privatePlayers) {
        this.context = context;
        this.privatePlayers = privatePlayers;
    }

    public void show(){
        // The players_messages layout must contain a grid view, and the grid is filled before the
        // dialog is shown.
        Dialog dialog = DialogueBuilder.buildDialogue(context, R.layout.players_messages, context.getText(R.string.activePlayers).toString(), null);
        GridView grid = (GridView) dialog.findViewById(R.id.grid);
        PrivatePlayersAdapter privatePlayersAdapter = new PrivatePlayersAdapter(context, privatePlayers, dialog);
        grid.setAdapter(privatePlayersAdapter);
        dialog.show();
    }

}
