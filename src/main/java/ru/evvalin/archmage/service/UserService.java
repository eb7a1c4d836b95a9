/*
 * Retrofit declaration of the account calls: registration and login share UserLoginRequest and
 * UserLoginResponse, then profile, achievements, coins, avatar and name calls follow. Paths have
 * no leading slash, so Retrofit resolves them relative to its base URL. Each Call runs once; a
 * retry needs clone().
 */
package ru.evvalin.archmage.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import ru.evvalin.archmage.model.AchievementItem;
import ru.evvalin.archmage.model.UserLoginRequest;
import ru.evvalin.archmage.model.UserLoginResponse;
import ru.evvalin.archmage.model.avatar.UpdateUserAvatarRequest;
import ru.evvalin.archmage.model.avatar.UpdateUserAvatarResponse;
import ru.evvalin.archmage.model.user.AddCoinsRequest;
import ru.evvalin.archmage.model.user.UpdateNameRequest;
import ru.evvalin.archmage.model.user.UpdateNameResponse;
import ru.evvalin.archmage.model.user.UserProfileResponse;

public interface UserService {

    /**
     * Same body and response types as login; only the path tells the server to create an account.
     */
    @POST("user/registry")
    Call<UserLoginResponse> registry(@Body UserLoginRequest request);

    @POST("user/login")
    Call<UserLoginResponse> login(@Body UserLoginRequest request);

    /**
     * The user id is a String here, unlike the int ids used elsewhere, and fills the path segment
     * as is.
     */
    @GET("user/profile/{id}")
    Call<UserProfileResponse> getUserProfile(@Path("id") String userId);

    @GET("user/achievementsList")
    Call<List<AchievementItem>> achivementsList();

    /**
     * The Integer response is the server's answer to the AddCoinsRequest, whose gameId and meta
     * travel in the body.
     */
    @POST("user/addcoins")
    Call<Integer> addCoins(@Body AddCoinsRequest request);

    @POST("user/avatar")
    Call<UpdateUserAvatarResponse> updateUserAvatar(@Body UpdateUserAvatarRequest request);

    /**
     * Posts the new name; the response holds the name and a customDialogue string for the caller.
     */
    @POST("user/name")
    Call<UpdateNameResponse> updateUserName(@Body UpdateNameRequest request);
}
