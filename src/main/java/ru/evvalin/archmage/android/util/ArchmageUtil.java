package ru.evvalin.archmage.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.List;

import ru.evvalin.archmage.model.CardInfo;
import ru.evvalin.archmage.model.NetworkGame;
import ru.evvalin.archmage.model.game.OpenGameResponse;

public final class ArchmageUtil {

    private ArchmageUtil() {
    }

    /** The id of the named resource of the given type ("raw", "drawable"...), 0 when absent. */
    public static int getRIndex(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static Activity getActivity(View view) {
        return AppUtils.scanForActivity(view.getContext());
    }

    /** How many of the cards are selected for the deck. */
    public static int countSelected(List<CardInfo> cards) {
        int count = 0;
        if (cards != null) {
            for (CardInfo card : cards) {
                if (Boolean.TRUE.equals(card.getSelected())) {
                    count++;
                }
            }
        }
        return count;
    }

    /** The game the server opened: the player is the owner, and the hand comes with the response. */
    public static NetworkGame createNetworkGame(OpenGameResponse response) {
        NetworkGame game = new NetworkGame(response.getId());
        game.setOwner(response.getPlayer());
        game.setEnemy(response.getEnemy());
        if (response.getCards() != null) {
            game.getOwner().setCards(response.getCards());
        }
        return game;
    }
}
