package com.melvinia.beacon.internal.domain.message

// Second background request made while the contact form is loading.
internal suspend fun ContactFormReducer.fetchFormOptions() = repository.fetchOptions()
