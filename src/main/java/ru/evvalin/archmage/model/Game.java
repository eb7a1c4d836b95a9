/*
 * Holds the state of one match: its players with their cards and resources, the list of moves
 * played, chat messages and the end result. Moves are appended through addMove and looked up by id
 * with hasMove, while getNextMoveId and getNextCardId hand out ids under the object lock. Player
 * lookups scan the players list linearly, by id, by a card's unique id, or as the first player
 * whose id is not a given one. Fields marked transient are skipped by Java serialization, so a
 * deserialized game holds null lists, zero counters and zero limits until they are set again.
 */
package ru.evvalin.archmage.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.evvalin.archmage.helper.ApplyCardResult;

public class Game implements Cloneable, Serializable {

	private int id;
    private int waitId;
	private String name;

    /**
     * Starts as the default type, and gameEnd stays null until a result is set.
     */
    private GameType gameType = GameType.DEFAULT;
    private GameEnd gameEnd = null;

	private int deviceOwnerId;
	private List<Player> players = new ArrayList<Player>();
    private GameMove lastMove = null;
	private transient int nextMoveId;
	private transient int nextCardId;

	private transient List<GameMove> move = new ArrayList<GameMove>();
	private transient List<TextMessage> messages = new ArrayList<TextMessage>();

	private transient boolean ready;

	private boolean discard;

    private ApplyCardResult applyCardResult;

    private transient boolean lockedForAnimation = false;

    private transient List<Integer> newCardIds = new ArrayList<Integer>();

    /**
     * Resource and tower caps; nothing in this class enforces them.
     */
    private transient int maxResources  = 500;
    private transient int maxTower = 100;

	private String title;
	private String description;
	private String icon;
    private boolean showUserPic;

    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getWaitId() {
		return waitId;
	}

	public void setWaitId(int waitId) {
		this.waitId = waitId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDeviceOwnerId() {
		return deviceOwnerId;
	}

	public List<Player> getPlayers() {
		return players;
	}

	public List<GameMove> getMove() {
		return move;
	}

	public List<TextMessage> getMessages() {
		return messages;
	}

	/**
	 * Move ids start at 1: a zero counter, as on a new or deserialized game, is bumped first, so 0
	 * is never handed out and the first call returns 1.
	 */
	public synchronized int getNextMoveId() {
		if (nextMoveId == 0) {
			nextMoveId = 1;
		}
		return nextMoveId++;
	}

	/**
	 * Unlike move ids, card ids start at 0 and are not adjusted.
	 */
	public synchronized int getNextCardId() {

		return nextCardId++;
	}

	public void setDeviceOwnerId(int p) {

		deviceOwnerId = p;

	}

	public Player getDeviceOwner() {

		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			if (player.getId() == deviceOwnerId) {
				return player;
			}
		}
		return null;
	}

	public Player findPlayerByCardUniqId(int uniqId) {
		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);

			for (int j = 0; j < player.getCards().size(); j++) {
				PlayerCard crd = player.getCards().get(j);
				if (crd.getUniqId() == uniqId) {
					return player;
				}
			}

		}
		return null;
	}

	/**
	 * Returns the first player whose id differs from p, which is the opponent only when there are
	 * two players; with a single player of id p it returns null.
	 */
	public Player getOppositePlayer(int p) {

		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			if (player.getId() != p) {
				return player;
			}
		}
		return null;
	}

	/**
	 * Object.clone copies fields shallowly, so the players list is rebuilt with cloned players
	 * while the move, message and new-card lists stay shared with this game.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		Game clonedGame = (Game) super.clone();

		clonedGame.players = new ArrayList<Player>();

		List<Player> sourcePlayers = getPlayers();
		for (int i = 0; i < sourcePlayers.size(); i++) {
			Player sourcePlayer = sourcePlayers.get(i);
			clonedGame.getPlayers().add((Player) sourcePlayer.clone());
		}

		return clonedGame;
	}

	/**
	 * Adds each resource's per-turn income to every player except pl; for example brick 10 with
	 * brickPT 3 becomes 13. No cap such as maxResources is applied here.
	 */
	public void increaseResources(Player pl) {

		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			if (pl.getId() != player.getId()) {
				player.setBrick(player.getBrick() + player.getBrickPT());
				player.setMagic(player.getMagic() + player.getMagicPT());
				player.setZoo(player.getZoo() + player.getZooPT());
			}
		}
	}

    public GameType getGameType() {
        return gameType;
    }

    public void setGameType(GameType gameType) {
        this.gameType = gameType;
    }

    public GameEnd getGameEnd() {
        return gameEnd;
    }

    public void setGameEnd(GameEnd gameEnd) {
        this.gameEnd = gameEnd;
    }

    /**
     * Takes the first selected card of the device owner, or null if none is selected; it needs a
     * device owner among the players, because getDeviceOwner is dereferenced directly.
     */
    public PlayerCard getSelectedOwnerCard() {
		PlayerCard sc = null;
		for (int i = 0; i < getDeviceOwner().getCards().size(); i++) {
			PlayerCard crd = getDeviceOwner().getCards().get(i);
			if (crd.isSelected()) {
				sc = crd;
				break;
			}
		}
		return sc;
	}
	
	public Player getPlayer(int id) {

		for (int i = 0; i < players.size(); i++) {
			Player player = players.get(i);
			if (player.getId() == id){
				return player;
			}
		}
		return null;
	}

    public GameMove getLastMove() {
        return lastMove;
    }

    public void setLastMove(GameMove lastMove) {
        this.lastMove = lastMove;
    }

    public ApplyCardResult getApplyCardResult() {
        return applyCardResult;
    }

    public void setApplyCardResult(ApplyCardResult applyCardResult) {
        this.applyCardResult = applyCardResult;
    }

    // Returns true only when a move is appended after existing ones with a different id
    public boolean addMove(GameMove move) {

		if (move == null) {
			return false;
		}

		// Only the last stored move's id is compared, so a move repeating an older id is still
		// appended.
		if (getMove().isEmpty()) {

			getMove().add(move);
		}else{
			GameMove gameMove = getMove().get(getMove().size() - 1);

			if (gameMove.getId() != move.getId()) {

				getMove().add(move);
				return true;
			}
		}
		return false;
	}

	/**
	 * Equality and hashCode use only the id, so two games with the same id match whatever their
	 * players or moves.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		Game game = (Game) o;

		if (id != game.id)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return id;
	}

    public List<Integer> getNewCardIds() {
        return newCardIds;
    }



    @Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Wait: " + getWaitId() + "\r\n");
		for (int i = 0; i < players.size(); i++) {
			Player pl = players.get(i);
			sb.append(pl.toString());
			sb.append("\r\n");
		}

		if (!getMove().isEmpty()) {

			sb.append("\r\nLast moves:\r\n");

			// Moves are listed newest first, walking the list from its end.
			for (int i = getMove().size() - 1; i >= 0; i--) {
				GameMove move = getMove().get(i);
				sb.append(move.getPlayerId() + " > plId:" + move.getPlayerId()
						+ " uid:" + move.getCardUniqId() + " cid:"
						+ move.getCardId());
				sb.append("   ");
			}
		}
		return sb.toString();
	}

	public boolean isDiscard() {
		return discard;
	}

	public void setDiscard(boolean discard) {
		this.discard = discard;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

    public int getMaxResources() {
        return maxResources;
    }

    public void setMaxResources(int maxResources) {
        this.maxResources = maxResources;
    }

    public int getMaxTower() {
        return maxTower;
    }

    public void setMaxTower(int maxTower) {
        this.maxTower = maxTower;
    }

    /**
     * A card counts as animating while either its target x or y is non-negative; the device
     * owner's cards are checked first, then the opponent's.
     */
    public boolean hasCardAnimation() {
        if (getDeviceOwner() != null && getDeviceOwner().getCards() != null) {
            List<PlayerCard> cards = getDeviceOwner().getCards();
            for (int i = 0; i < cards.size(); i++) {
                PlayerCard pc = cards.get(i);
                if (pc.getFinalX() >= 0 || pc.getFinalY() >= 0) {
                    return true;
                }
            }
        }

        if (getOppositePlayer(getDeviceOwnerId()) != null) {
            List<PlayerCard> cards = getOppositePlayer(getDeviceOwnerId()).getCards();
            for (int i = 0; i < cards.size(); i++) {
                PlayerCard pc = cards.get(i);
                if (pc.getFinalX() >= 0 || pc.getFinalY() >= 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Scans from the newest move backwards and stops at the first with the same id.
     */
    public boolean hasMove(GameMove gm) {
        for (int i = move.size() - 1; i >=0 ; i--) {
            GameMove gameMove = move.get(i);
            if (gameMove.getId()  == gm.getId()) {
                return true;
            }
        }

        return false;
    }

    /**
     * The id comes from parseInt, so text that is not a decimal integer throws
     * NumberFormatException before any move is checked.
     */
    public boolean hasMove(String substring) {
        int id = Integer.parseInt(substring);
        for (int i = move.size() - 1; i >=0 ; i--) {
            GameMove gameMove = move.get(i);
            if (gameMove.getId()  == id) {
                return true;
            }
        }

        return false;
    }

    public boolean isShowUserPic() {
        return showUserPic;
    }

    public void setShowUserPic(boolean showUserPic) {
        this.showUserPic = showUserPic;
    }
}
