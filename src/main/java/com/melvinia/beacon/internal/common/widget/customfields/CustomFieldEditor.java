package com.melvinia.beacon.internal.common.widget.customfields;

import com.melvinia.beacon.internal.core.model.BeaconCustomFieldValue;
import com.melvinia.beacon.internal.model.BeaconCustomField;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds one custom field and its value. The error message may be null, and getFieldAndValuePair
 * returns the field and value together.
 */
public interface CustomFieldEditor {

    void setField(@NotNull BeaconCustomField field);

    void setValue(@NotNull BeaconCustomFieldValue value);

    void setErrorMessage(@Nullable String errorMessage);

    @NotNull
    Pair<BeaconCustomField, BeaconCustomFieldValue> getFieldAndValuePair();

}
