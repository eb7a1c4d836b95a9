/*
 * Collects ImprovementItem objects from an improvements XML document during a SAX parse.
 * startElement opens a new item at each i element and clears the text buffer, characters
 * accumulates element text, and endElement copies that text into the most recently opened item
 * according to the closing tag's name. Two document-level values are kept in fields: the c text
 * and whether an sms element appeared. Like item fields, both are recorded only once at least one
 * item exists. Results are read from the getters after the parse finishes.
 */
package ru.evvalin.util;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.evvalin.view.ImprovementItem;

public class XMLImprovementsHandler extends DefaultHandler {

	/**
	 * Items in document order; the last one is the item currently being filled.
	 */
	private LinkedList<ImprovementItem> improvementItemsList;
	/**
	 * Text gathered since the last start tag. It is nulled when a start tag opens or when an item
	 * field consumes it.
	 */
	private String currentValue = null;
	private String coins = null;
	private boolean allowSMS = false;
	
	public XMLImprovementsHandler() {
		improvementItemsList = new LinkedList<ImprovementItem>();
	}

	
	public LinkedList<ImprovementItem> getImprovementsList() {
		return improvementItemsList;
	}


	/**
	 * Matches on localName, which SAX parsers fill only when namespace processing is enabled.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Reset here so that whitespace between the previous end tag and this tag is not taken as
		// this element's text.
		currentValue = null;
		if (localName.equals("i")) {
			ImprovementItem item = new ImprovementItem();
			improvementItemsList.addLast(item);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (!improvementItemsList.isEmpty()) {
			ImprovementItem item = improvementItemsList.getLast();
			if (localName.equals("id")) {
				// An empty or non-numeric id, cc, sc, gc or sellCost makes parseInt throw
				// NumberFormatException, which aborts the parse.
				item.setId(Integer.parseInt(currentValue));
				currentValue = null;
			}
			if (localName.equals("cc")){
				item.setCopperCoins(Integer.parseInt(currentValue));
				currentValue = null;
			}
			if (localName.equals("sc")){
				item.setSilverCoins(Integer.parseInt(currentValue));
				currentValue = null;
			}
			if (localName.equals("gc")){
				item.setGoldCoins(Integer.parseInt(currentValue));
				currentValue = null;
			}
			if (localName.equals("th")) {
				item.setThumbnail(currentValue);
				currentValue = null;
			}
			if (localName.equals("dsc")) {
				item.setDescription(currentValue);
				currentValue = null;
			}
			if (localName.equals("a")) {
				// parseBoolean gives true only for "true" in any letter case. Empty text arrives
				// as null and gives false.
				item.setActive(Boolean.parseBoolean(currentValue));
				currentValue = null;
			}
			if (localName.equals("in")) {
				item.setPresent(Boolean.parseBoolean(currentValue));
				currentValue = null;
			}
			if (localName.equals("ldsc")){
				if (currentValue != null)
					item.setLongDescription(currentValue);
			}
			if (localName.equals("sellCost")){
				item.setSellCost(Integer.parseInt(currentValue));
			}
			if (localName.equals("c")){
				coins = currentValue;
			}
			if (localName.equals("sms")){
				// Only the presence of an sms element matters; its content is ignored.
				allowSMS = true;
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one element's text across several calls, so the chunks are concatenated.
		String chunk = new String(ch, start, length);
		currentValue = (currentValue == null) ? chunk : currentValue + chunk;
	}


	public String getCoins() {
		return coins;
	}


	public boolean isAllowSMS() {
		return allowSMS;
	}


	public void setAllowSMS(boolean allowSMS) {
		this.allowSMS = allowSMS;
	}

}
