package com.melvinia.beacon.internal.core.api

import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.internal.core.model.BeaconArticleSearchApi
import com.melvinia.beacon.internal.core.model.BeaconArticlesSuggestionsApi
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The docs API: article search, single articles and suggestions. Paths resolve beneath the docs
 * base URL, as in BeaconUiApiService.
 */
interface BeaconApiService {

    /**
     * Retrofit leaves out a null query, which searches all articles.
     */
    @GET("{beaconId}/docs/search")
    fun search(
        @Path("beaconId") beaconId: String,
        @Query("query") query: String?,
        @Query("page") page: Int
    ): Call<BeaconArticleSearchApi>

    @GET("{beaconId}/docs/articles/{articleId}")
    fun article(
        @Path("beaconId") beaconId: String,
        @Path("articleId") articleId: String
    ): Call<BeaconArticle>

    @GET
    fun suggestions(
        @Url url: String
    ): Call<BeaconArticlesSuggestionsApi>

    companion object Factory {

        // The docs host, ending with "/"; the beacon.cdn.url system property points it elsewhere.
        private var baseUrl = System.getProperty("beacon.cdn.url", "https://beacon-cdn.example/v1/")

        fun create(okHttpClient: OkHttpClient): BeaconApiService =
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(MoshiConverterFactory.create())
                .build()
                .create(BeaconApiService::class.java)
    }
}
