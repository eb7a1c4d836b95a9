/*
 * Fills a list row from a GameInfo: host name, wins and games for human hosts, a mark for
 * password, challenge or deathmatch games, and the host picture. The row's tag holds the id of the
 * game it was last filled for, so a recycled row showing the same game is returned untouched.
 */
package ru.evvalin.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.PlayerPanelUtils;
import ru.evvalin.archmage.android.util.view.CircleImageCallback;
import ru.evvalin.archmage.model.GameInfo;
import ru.evvalin.lite.R;

public class GameToViewWrapper implements ViewAdapterWrapper {
	private int itemLayoutId = R.layout.gameitem;

	private LayoutInflater inflater;

	@Override
	public View wrapView(Object game, View view, ViewGroup parent) {
		// The inflater comes from the first parent's context and is reused for all later rows.
		if (inflater == null) {
			synchronized (this) {
				inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
		}

		if (view == null) {
			view = inflater.inflate(itemLayoutId, null);
		}

		GameInfo gameInfo = (GameInfo) game;

		// A matching game id skips the rebind; any other tag, including null on a fresh row, falls
		// through to a full rebind.
		if (gameInfo.getGameId().equals(view.getTag())) {
			// do nothing
		}
		else {
			AppCompatTextView textView = (AppCompatTextView) view.findViewById(R.id.name);
			textView.setText(PlayerPanelUtils.wrapName(gameInfo.getPlayerName(), 17));
			textView.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface("toxia"));

			AppCompatTextView wins = (AppCompatTextView) view.findViewById(R.id.wins);
			
			AppCompatImageView lock = (AppCompatImageView) view.findViewById(R.id.lock);
			// The lock's own drawable is saved in its tag once, because the same view later shows
			// the challenge and deathmatch icons and must be restored for password games.
			if (lock.getTag() == null) {
				lock.setTag(lock.getDrawable());
			}
			lock.setVisibility(gameInfo.getPassword() != null ? View.VISIBLE : View.GONE);
			
			((View)wins.getParent()).setVisibility(gameInfo.isBot() ? View.GONE : View.VISIBLE);
			
			if(gameInfo.getPassword() != null) {
				lock.setImageDrawable((Drawable) lock.getTag());
				lock.setVisibility(View.VISIBLE);
			}
			else {
				// Without a password, type CHELLENGE or deathmatch (case ignored) shows its own
				// icon; other types stay hidden as set above.
				if("CHELLENGE".equalsIgnoreCase(gameInfo.getType())) {
					lock.setImageResource(R.drawable.hands);
					lock.setVisibility(View.VISIBLE);
				}
				if("deathmatch".equalsIgnoreCase(gameInfo.getType())) {
					lock.setImageResource(R.drawable.deathmatch_mark);
					lock.setVisibility(View.VISIBLE);
				}
			}

			if (!gameInfo.isBot()) {
				wins.setText(PlayerPanelUtils.wrapToK(gameInfo.getWins(), 1000));
				wins.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface("toxia"));

				AppCompatTextView gamesView = (AppCompatTextView) view.findViewById(R.id.games);
				gamesView.setText(PlayerPanelUtils.wrapToK(gameInfo.getGames(), 1000));
				gamesView.setTypeface(ArchmageClientApplication.getArchmageApplication().getTypeface("toxia"));
				
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)textView.getLayoutParams();
				// Stats show only for non-bot games, so the name drops vertical centering here and
				// is centered when the stats container is hidden.
				param.removeRule(RelativeLayout.CENTER_VERTICAL);
				textView.setLayoutParams(param);
			}
			else {
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)textView.getLayoutParams();
				param.addRule(RelativeLayout.CENTER_VERTICAL, -1);
				textView.setLayoutParams(param);				
			}

			ImageView img = (ImageView) view.findViewById(R.id.playerImg);
			// The placeholder is set first so a recycled row never keeps the previous picture
			// while Picasso loads.
			img.setImageResource(R.drawable.noface);
			if (gameInfo.getImg() != null) {
				if (gameInfo.getImg().startsWith("http") || gameInfo.getImg().startsWith("file")) {
					ArchmageClientApplication.getArchmageApplication().getPicasso().load(gameInfo.getImg())
							.into(img, new CircleImageCallback(img, R.drawable.noface));
				}
				else {
					// Other strings are looked up as drawable names in this package; getIdentifier
					// returns 0 on no match, leaving the placeholder.
					int resId = parent.getContext().getResources().getIdentifier(gameInfo.getImg(), "drawable", parent.getContext().getPackageName());
					if (resId > 0) {
						img.setImageResource(resId);
					}
				}
			}
		}

		view.setTag(gameInfo.getGameId());
		return view;
	}

}
