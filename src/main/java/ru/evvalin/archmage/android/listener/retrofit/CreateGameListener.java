/*
 * When a game is created successfully, adds the returned GameInfo to the application's games,
 * refreshes the games grid and shows a game_created toast.
 */
package ru.evvalin.archmage.android.listener.retrofit;

import android.widget.GridView;

import retrofit2.Call;
import retrofit2.Response;

import ru.evvalin.android.view.GamesListAdapter;
import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.GameInfo;
import ru.evvalin.lite.R;

public class CreateGameListener<T>  extends BaseListener<GameInfo> {
    public CreateGameListener(BaseActivity context) {
        super(context);
    }

    @Override
    void processResponse(Call<GameInfo> call, Response<GameInfo> response) {
            GameInfo gameInfo = response.body();
            // This check is needed because the base class also passes 4xx replies here; a failed
            // reply or an empty body leaves the list untouched.
            if (!response.isSuccessful() || gameInfo == null) {
                return;
            }
            ArchmageClientApplication application = (ArchmageClientApplication) context.getApplication();
            application.addGame(gameInfo);
            // The current layout must contain the gamesList grid, and its adapter must be a
            // GamesListAdapter.
            GridView gridView = (GridView) context.findViewById(R.id.gamesList);
            ((GamesListAdapter) gridView.getAdapter()).notifyDataSetChanged();
            context.getToastManager().showToast(context.getText(R.string.game_created).toString(), R.drawable.button_start_battle_s, 1);
    }
}
