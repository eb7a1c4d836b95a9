/*
 * Request subtype that HttpRequestTask sends through Uploader instead of a plain GET or POST.
 */
package ru.evvalin.archmage.android.app;

public class MultipartRequest extends Request {

	public MultipartRequest() {
		super();
	}

	public MultipartRequest(boolean ignoreInStack) {
		super(ignoreInStack);
	}
}
