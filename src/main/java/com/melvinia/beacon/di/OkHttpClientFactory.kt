/*
 * Assembles the OkHttpClient behind the API services, adding cookie, user agent, SDK identifier
 * and device id interceptors through BeaconOkHttpClientBuilder. CookieDatastore, BeaconDatastore
 * and the Android context come from the Koin scope, so they must be available when the client is
 * first requested.
 */
package com.melvinia.beacon.di

import com.melvinia.beacon.Beacon
import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.internal.core.api.BeaconOkHttpClientBuilder
import com.melvinia.beacon.internal.core.api.DeviceIdInterceptor
import com.melvinia.beacon.internal.core.api.SDKIdentifierInterceptor
import com.melvinia.beacon.internal.core.api.UserAgentInterceptor
import com.melvinia.beacon.internal.core.api.cookies.CookieDatastore
import com.melvinia.beacon.internal.core.api.cookies.DocsCookieInterceptor
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object OkHttpClientFactory : Function2<Scope, DefinitionParameters, OkHttpClient> {
  override fun invoke(scope: Scope, parameters: DefinitionParameters): OkHttpClient {
    // NetworkModule keeps this client as a Single, so Beacon.logsEnabled() is read once here, and
    // toggling logs later does not change its timeouts or logging.
    return BeaconOkHttpClientBuilder().withDebugTimeouts(Beacon.logsEnabled()).withLogsEnabled(Beacon.logsEnabled())
        .withCookieInterceptor(DocsCookieInterceptor(scope.get<CookieDatastore>()))
        .withUserAgentInterceptor(UserAgentInterceptor(scope.androidContext())).withSDKIdentifierInterceptor(SDKIdentifierInterceptor())
        .withDeviceIdInterceptor(DeviceIdInterceptor(scope.get<BeaconDatastore>())).build()
  }
}
