/*
 * Retrofit declaration of the weekly and all-time top-player lists, both without parameters.
 */
package ru.evvalin.archmage.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

import ru.evvalin.archmage.model.statistic.TopPlayer;

public interface StatisticService {

    @GET("stat/week")
    Call<List<TopPlayer>> week();

    @GET("stat/total")
    Call<List<TopPlayer>> total();

}
