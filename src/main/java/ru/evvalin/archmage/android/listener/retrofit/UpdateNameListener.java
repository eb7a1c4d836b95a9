/*
 * Handles a name-change reply for either an activity or a ProfileController; each constructor sets
 * exactly one of context and profileController. On success, the application's profile takes the
 * new name and whichever owner is set redraws the player info. A failure whose message contains
 * notUniqName shows the not-unique-name dialog through that owner. Any other failure goes to
 * BaseListener.onFailure, which in the controller case only posts the lock release and logs.
 */
package ru.evvalin.archmage.android.listener.retrofit;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Response;

import ru.evvalin.archmage.android.activity.BaseActivity;
import ru.evvalin.archmage.android.activity.UserProfileActivity;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.view.controller.ProfileController;
import ru.evvalin.archmage.model.user.UpdateNameResponse;
import ru.evvalin.lite.R;

@Deprecated
public class UpdateNameListener extends BaseListener<UpdateNameResponse> {
    /**
     * Set only by the controller constructor; null when the listener is built with an activity.
     */
    ProfileController profileController;
    public UpdateNameListener(BaseActivity context) {
        super(context);
    }

    public UpdateNameListener(ProfileController profileController) {
        // Casting null selects the BaseActivity super constructor; with a null context the base
        // class skips its dialogs.
        super((BaseActivity) null);
        this.profileController = profileController;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        Log.e(ArchmageApplication.APPLICATION_TAG, "Call to " + call.request().url().encodedPath() +
                    "  unsucessfull: " + t.getMessage(), t);
        // A non-unique name shows its own dialog; in the controller variant the controller closes its
        // progress dialog and shows it.
        if (t != null && t.getMessage() != null && t.getMessage().contains("notUniqName")) {
            if (context != null) {
                context.showErrorDialog(context.getText(R.string.name).toString(), context.getText(R.string.not_uniq_name).toString());
            } else {
                ArchmageClientApplication app = ArchmageClientApplication.getArchmageApplication();
                // The stored profile's name changes only in processResponse, so redrawing here
                // shows the name as it was before the request.
                profileController.updatePlayerInfo(app.getProfile());
                profileController.showErrorDialog(app.getText(R.string.name).toString(), app.getText(R.string.not_uniq_name).toString());
            }
        } else {
            // The base class logs the failure again and shows its generic dialog when context is
            // set.
            super.onFailure(call, t);
        }
    }

    @Override
    void processResponse(Call<UpdateNameResponse> call, Response<UpdateNameResponse> response) {
        UpdateNameResponse userProfile = response.body();
        ArchmageClientApplication application = ArchmageClientApplication.getArchmageApplication();
        application.getProfile().setName(userProfile.getName());
        if (context != null) {
            // The success path requires the activity constructor to have been given a
            // UserProfileActivity.
            UserProfileActivity activity = (UserProfileActivity) context;
            activity.updatePlayerInfo(ArchmageClientApplication.getArchmageApplication().getProfile());
        } else {
            profileController.updatePlayerInfo(ArchmageClientApplication.getArchmageApplication().getProfile());
        }
    }
}
