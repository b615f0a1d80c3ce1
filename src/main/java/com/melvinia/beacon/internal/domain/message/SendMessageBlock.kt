package com.melvinia.beacon.internal.domain.message

import com.melvinia.beacon.internal.store.FormInputs.ContactFormInput

// Sends the filled-in contact form and returns the resulting state.
internal suspend fun ContactFormReducer.sendContactForm(form: ContactFormInput) = createConversation.sendMessage(form)
