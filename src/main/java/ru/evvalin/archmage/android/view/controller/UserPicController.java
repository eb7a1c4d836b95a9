/*
 * Avatar picker shown on SHOW_VIEW "viewUserPic", which fills a grid with the avatar images from
 * resources. A tap sends an update request with the image's asset URL. Extra avatars need a loaded
 * profile and, in the lite build, 200 wins; below that, a dialog explains the limit instead. On a
 * response, the profile's image path is updated, the Picasso cache for the user is cleared, and
 * SHOW_VIEW "viewProfile" is posted to go back to the profile screen.
 */
package ru.evvalin.archmage.android.view.controller;

import android.app.Dialog;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.evvalin.archmage.android.adapter.AvatarsAdapter;
import ru.evvalin.archmage.android.app.ArchmageApplication;
import ru.evvalin.archmage.android.app.ArchmageClientApplication;
import ru.evvalin.archmage.android.util.ResourcesUtils;
import ru.evvalin.archmage.android.view.dialogue.DialogueBuilder;
import ru.evvalin.archmage.model.avatar.AvatarImage;
import ru.evvalin.archmage.model.avatar.UpdateUserAvatarRequest;
import ru.evvalin.archmage.model.avatar.UpdateUserAvatarResponse;
import ru.evvalin.archmage.model.events.MessageEvent;
import ru.evvalin.archmage.model.events.MessageEventEnum;
import ru.evvalin.lite.R;

public class UserPicController extends BasicController implements Callback<UpdateUserAvatarResponse>, AdapterView.OnItemClickListener{

	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MessageEvent messageEvent) {
		switch (messageEvent.getEvent()) {
		case SHOW_VIEW:
			if ("viewUserPic".equalsIgnoreCase(messageEvent.getMessage())) {
				view.setVisibility(View.VISIBLE);
				fillAvatarGrid();
			} else {
				view.setVisibility(View.INVISIBLE);
			}
			break;
		}
		super.onMessageEvent(messageEvent);
	}

	private void fillAvatarGrid() {
		// The grid is looked up in the activity, not in the controller's view; its adapter and
		// listener are replaced on every show.
		GridView avatars = (GridView)activity.findViewById(R.id.userPicGallery);
		
		List<AvatarImage> images = ResourcesUtils.getAvatarImages(activity);
		
		avatars.setAdapter(new AvatarsAdapter(activity, images));
		avatars.setOnItemClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ArchmageClientApplication application = ArchmageClientApplication.getArchmageApplication();
		AvatarImage avatarImage = (AvatarImage)((AvatarsAdapter)parent.getAdapter()).getItem(position);
		if(avatarImage.isExtra()) {
			// Without a loaded profile the whole activity is closed.
			if(application.getProfile() == null) {
				activity.finish();
				return;
			}
			// E.g. a lite build with 150 wins gets the dialog and one with 200 proceeds; outside
			// the lite build the wins are not checked.
			if(application.getProfile().getWins() < 200 && application.isLite()) {
				Dialog dialob = DialogueBuilder.buildDialogue(activity, R.layout.base_dialogue,
						R.string.monsters_avatar, R.drawable.noface);
				AppCompatTextView text = (AppCompatTextView) dialob.findViewById(R.id.text);
				text.setText(R.string.monsters_avatar_text);
				Typeface typeface = application.getTypeface("toxia");
				text.setTypeface(typeface);
				dialob.show();
			} else {
				callForAvatarUpdate(avatarImage);
			}
		} else {
			callForAvatarUpdate(avatarImage);
		}
	}

	private void callForAvatarUpdate(AvatarImage avatarImage) {
		// The asset path is sent as an android_asset URL; the second request argument is null.
		UpdateUserAvatarRequest userAvatarRequest = new UpdateUserAvatarRequest("file:///android_asset/"+avatarImage.getPath(), null);
		Call<UpdateUserAvatarResponse> call = ArchmageClientApplication.getArchmageApplication().getServiceHandler().getUserService().updateUserAvatar(userAvatarRequest);
		showProgressDialog();
		call.enqueue(this);
	}

	@Override
	public void onResponse(Call call, Response response) {
		ArchmageClientApplication application = ArchmageClientApplication.getArchmageApplication();
		Log.d(ArchmageApplication.APPLICATION_TAG, "response: "+response.body());
		hideProgressDialog();
		// An unsuccessful status is passed to onFailure. Success codes go on to read the body.
		if (!response.isSuccessful()) {
			// onFailure only hides the dialog, so the code below still posts the return to the
			// profile.
			onFailure(call, new Throwable(response.message()));
		} else {
			// The body is read as an avatar response only for the "user/avatar" path.
			if(call.request().url().encodedPath().contains("user/avatar")) {
				UpdateUserAvatarResponse userAvatarResponse = (UpdateUserAvatarResponse)response.body();
				application.getProfile().setImg(userAvatarResponse.getPath());
				// The cache is cleared under the user id's string form, so the new image is
				// fetched instead of a cached one.
				application.clearPicassoCache(application.getProfile().getUserId().toString());
			}

		}
		// Posted after every response, successful or not; a network failure goes to onFailure
		// instead and leaves this view open.
		EventBus.getDefault().post(new MessageEvent("viewProfile", MessageEventEnum.SHOW_VIEW, null));
	}

	@Override
	public void onFailure(Call<UpdateUserAvatarResponse> call, Throwable t) {
		hideProgressDialog();
	}

}
