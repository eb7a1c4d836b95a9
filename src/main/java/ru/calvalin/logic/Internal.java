package ru.calvalin.logic;

/**
 * Pairs a card id with an internal id. Both are mutable boxed Integers, so compare them with
 * equals rather than ==.
 */
public class Internal {
	private Integer cardId, internalId;

	public Internal(Integer cardId, Integer internalId) {
		this.cardId = cardId;
		this.internalId = internalId;
	}

	/**
	 * @return the cardId
	 */
	public Integer getCardId() {
		return cardId;
	}

	/**
	 * @param cardId the cardId to set
	 */
	public void setCardId(Integer cardId) {
		this.cardId = cardId;
	}

	/**
	 * @return the internalId
	 */
	public Integer getInternalId() {
		return internalId;
	}

	/**
	 * @param internalId the internalId to set
	 */
	public void setInternalId(Integer internalId) {
		this.internalId = internalId;
	}
}
