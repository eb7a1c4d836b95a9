package ru.calvalin.model;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONString;

import ru.calvalin.logic.Player;

/**
 * Holds a game's state: the player list, which player is awaited and when the last move happened.
 * Players travel as one string joined from each Player's serialize output, written into the JSON
 * under playersJSON. Message.unSerializable matches keys to setters ignoring case, so that key
 * feeds back into setPlayersJSON, which rebuilds the list through Player.unserialize. Lookup
 * helpers find a player by id or the first other player. isDataCorrect checks the decoded players.
 */
public class GameDesk extends Message implements JSONString, Serializable {
    public static final int CUSTOM_DECK=0;
    public static final int BASE_DECK=1;

    private List<Player> players;
    private int waitPlayer;
    private Date lastMove;

    public List<Player> getPlayers() {
        return players;
    }

    public void setPlayers(List<Player> players) {
        this.players = players;
    }

    public int getWaitPlayer() {
        return waitPlayer;
    }

    public void setWaitPlayer(int waitPlayer) {
        this.waitPlayer = waitPlayer;
    }

    public Date getLastMove() {
        return lastMove;
    }

    public void setLastMove(Date lastMove) {
        this.lastMove = lastMove;
    }

    @Override
    public String toJSONString() {
        // Only waitPlayer and the players string are added; lastMove is not part of this text.
        return "{" + super.toJSONString() +
                ",waitPlayer='" + waitPlayer + "'" +
                ", playersJSON='" + getPlayersJSON() + "'" +
                "}";
    }

    /**
     * Each serialized player is followed by ';', so two players give "a;b;". Reading it back needs
     * no player text to contain ';'. Null or empty lists give an empty string.
     */
    public String getPlayersJSON() {
        String s;
        if (players != null && !players.isEmpty()) {
            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < players.size(); i++) {
                Player player = players.get(i);
                sb.append(player.serialize());
                sb.append(";");
            }
            s = sb.toString();
        } else s = "";
        return s;
    }

    /**
     * Null or empty data leaves the current list untouched rather than clearing it.
     */
    public void setPlayersJSON(String data) {
        if (data != null) {
            if (data.length() > 0) {
                // String.split drops trailing empty pieces, so "a;b;" yields exactly two players.
                String[] playersSplit = data.split(";");
                players = new LinkedList<Player>();
                for (int i = 0; i < playersSplit.length; i++) {
                    Player player = new Player();
                    // The player is added before unserialize fills it, so list order matches the
                    // string order.
                    players.add(player);
                    player.unserialize(playersSplit[i]);
                }
            }
        }
    }


    private void setPlayerStats(Player player, String s) {
        String[] stats = s.split(":");
        player.setGamesCount(Integer.parseInt(stats[0]));
        player.setWinCount(Integer.parseInt(stats[1]));
        player.setTowerDestructionCount(Integer.parseInt(stats[2]));
    }

    /**
     * Returns the first player whose id matches, or null when none does.
     */
    public Player getPlayerById(int userId) {
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if (player.getId() == userId) return player;
        }
        return null;
    }

    /**
     * Returns the first player with a different id, which in a two-player list is the opponent;
     * returns null when all ids match.
     */
    public Player getOpositePlayerById(int userId) {
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            if (player.getId() != userId) return player;
        }
        return null;
    }


    // проверка корректности данных судеском
    public boolean isDataCorrect(){
      // An empty list counts as correct; the loop checks every player even after one fails.
      boolean result = true;
      if (players == null) return false;
      for (int i = 0; i <players.size() ; i++) {
            Player player = players.get(i);
            if (player.getName()==null || player.getCard()==null){
                result = false;
            }
      }
      return result;
    }



}
