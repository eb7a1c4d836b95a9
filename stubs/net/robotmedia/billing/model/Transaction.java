package net.robotmedia.billing.model;

/**
 * Stand-in for robotmedia billing's transaction (see BillingController): only its states.
 */
public class Transaction {
	public enum PurchaseState {
		PURCHASED, CANCELLED, REFUNDED
	}
}
