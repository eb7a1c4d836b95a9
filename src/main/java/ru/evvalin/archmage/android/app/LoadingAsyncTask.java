/*
 * Loads card definitions from the app's bundled assets into the application's card collection,
 * with an optional pass for localized card text. loadCards reads each ".card" file under the
 * "base" asset folder, then under "additional", parses them with CardUtil and hands the combined
 * list to the application in a single call. onProgressUpdate forwards a message to a
 * GameMessageHandler on the UI thread.
 */
package ru.evvalin.archmage.android.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import ru.evvalin.archmage.android.activity.GameMessageHandler;
import ru.evvalin.archmage.model.Card;
import ru.evvalin.archmage.model.helper.CardUtil;
import ru.evvalin.archmage.model.helper.IOUtils;

public class LoadingAsyncTask extends AsyncTask<Object, Object, Object> {

	/**
	 * Expects params[0] to be the current Activity; it publishes no progress and returns null.
	 */
	protected Object doInBackground(Object... params) {
		
		Activity currentActivity = (Activity) params[0];
		ArchmageApplication application = (ArchmageApplication) currentActivity.getApplication();
		return null;
	}

	private void checkBackground(Activity currentActivity) {
	}

	/**
	 * Runs on the caller's thread. Cards from "base" come before cards from "additional" in the
	 * list passed to the application.
	 */
	public void loadCards(ArchmageApplication application,
			Activity currentActivity) {
		 if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "loadCards <");
		try {
			ArrayList<Card> loadedCards = new ArrayList<Card>();
			// list returns bare file names, so the folder prefix is added again when opening each
			// file; names not ending in ".card" are skipped.
			String[] resources = currentActivity.getResources().getAssets().list("base");
			for (int i = 0; i < resources.length; i++) {
				String resource = resources[i];
				if(resource.endsWith(".card")) {
					String readedStream = IOUtils.readStream(currentActivity.getResources().getAssets().open("base/"+resource));
					ArrayList<Card> cards = CardUtil.parseCards(readedStream);
					loadedCards.addAll(cards);
				}
			}
			
			resources = currentActivity.getResources().getAssets().list("additional");
			for (int i = 0; i < resources.length; i++) {
				String resource = resources[i];
				if(resource.endsWith(".card")) {
					String readedStream = IOUtils.readStream(currentActivity.getResources().getAssets().open("additional/"+resource));
					ArrayList<Card> cards = CardUtil.parseCards(readedStream);
					loadedCards.addAll(cards);
				}
			}
			// The collection is set before localization because readCardsLocalization works on
			// application.getCards() rather than on the local list.
			application.initCardsCollecton(loadedCards);
			// localization
			String locale = "en";
			if(!locale.equalsIgnoreCase("en")) {
				if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "loadCards with locale "+locale);
				resources = currentActivity.getResources().getAssets().list("base_"+locale);
				for (int i = 0; i < resources.length; i++) {
					String resource = resources[i];
					if(resource.endsWith(".card")) {
						String readedStream = IOUtils.readStream(currentActivity.getResources().getAssets().open("base_"+locale+"/"+resource));
						CardUtil.readCardsLocalization(application.getCards(), readedStream);
					}
				}
				resources = currentActivity.getResources().getAssets().list("additional_"+locale);
				for (int i = 0; i < resources.length; i++) {
					String resource = resources[i];
					if(resource.endsWith(".card")) {
						String readedStream = IOUtils.readStream(currentActivity.getResources().getAssets().open("additional_"+locale+"/"+resource));
						CardUtil.readCardsLocalization(application.getCards(), readedStream);
					}
				}
			}
		} catch (IOException e) {
			Log.e(ArchmageApplication.APPLICATION_TAG, e.getMessage(), e);
		} finally {
			 if(ArchmageApplication.isDebug()) Log.d(ArchmageApplication.APPLICATION_TAG, "loadCards > "+application.getCards().toString());
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		// values[0] is the handler and values[1] the message; anything else in values[0] is
		// ignored.
		if (values[0] instanceof GameMessageHandler) {
			((GameMessageHandler) values[0]).postMessage(values[1]);
		}
	}
}
