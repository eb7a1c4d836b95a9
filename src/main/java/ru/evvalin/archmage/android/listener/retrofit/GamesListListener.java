/*
 * Replaces the application's game list with the list the server returns, then asks the activity to
 * redraw.
 */
package ru.evvalin.archmage.android.listener.retrofit;

import retrofit2.Call;
import retrofit2.Response;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.model.GameInfo;

/**
 * List here is a type variable, not java.util.List, which is why the body is cast below.
 */
public class GamesListListener<List> extends BaseListener<List> {
    public GamesListListener(BaseActivity context) {
        super(context);
    }

    @Override
    void processResponse(Call<List> call, Response<List> response) {
        java.util.List<GameInfo> gameInfos = (java.util.List<GameInfo>) response.body();
        // A null body keeps the old list.
        if (gameInfos == null) {
            return;
        }
        ArchmageClientApplication application = (ArchmageClientApplication) context.getApplication();
        // Clearing first means games no longer returned by the server drop out; the list is
        // rebuilt entry by entry through addGame.
        application.getGames().clear();
        for (GameInfo gameInfo : gameInfos) {
            application.addGame(gameInfo);
        }
        context.updateView();
    }
}
