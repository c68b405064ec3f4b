/*
 * Builds a DSSOperation from a JSON string. Scalar fields are read with defaults, an optional
 * description object becomes a DSSOperationDescription, and an optional documents array is parsed
 * entry by entry. A document whose parse fails is logged and dropped; it does not fail the whole
 * operation. The builder's operationWithError check then chooses between a built operation and
 * null, and any exception thrown along the way is logged and also yields null.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

class DSSOperationApiImporter implements OperationImporter {

    private final String LOG_TAG = "DSSOperationImportFromAPI";

    @Override
    public DSSOperation importOperation(final String data) {
        if (Utilities.isNullOrEmpty(data)) {
            return null;
        }

        try {
            DSSOperation.Builder operationBuilder = DSSOperation.builder();
            JSONObject jsonObject = Utilities.getNestedJson(data);
            Logger2.logInfo(LOG_TAG, "getOperationData::result = " + jsonObject);

            operationBuilder.createdAt(Utilities.getLongOrZero(jsonObject, "createdAt"));
            operationBuilder.expiresAt(Utilities.getLongOrZero(jsonObject, "expiresAt"));
            // The JSON key transactionId fills the builder's operationId.
            operationBuilder.operationId(Utilities.getStringOrNull(jsonObject, "transactionId"));

            operationBuilder.documentCount(Utilities.getIntOrZero(jsonObject, "documentCount"));

            // Checking both has and isNull means a key that is present with a JSON null value is
            // skipped like a missing one, since getJSONObject would throw on it.
            if (jsonObject.has("description") && !jsonObject.isNull("description")) {
                JSONObject jsonDescription = jsonObject.getJSONObject("description");
                DSSOperation.DSSOperationDescription dssDescription =
                        new DSSOperation.DSSOperationDescription(
                                Utilities.getStringOrNull(jsonDescription, "type"),
                                Utilities.getStringOrNull(jsonDescription, "caption"),
                                Utilities.getStringOrNull(jsonDescription, "description")
                                );
                operationBuilder.description(dssDescription);
            }

            if (jsonObject.has("documents") && !jsonObject.isNull("documents")) {
                JSONArray jsonArray = jsonObject.getJSONArray("documents");
                ArrayList<DSSOperation.DSSDocument> docs = new ArrayList<>();

                // Each entry is parsed on its own: with three entries where the second fails to
                // parse, the operation ends up with the first and third.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject docJson = jsonArray.getJSONObject(i);
                    DSSOperation.DSSDocument.Builder docBuilder = DSSOperation.DSSDocument.builder();
                    if (docBuilder.parse(docJson)) {
                        docs.add(docBuilder.build());
                    } else {
                        Logger2.logDebug(LOG_TAG, "Skipping document with invalid JSON "+docJson.toString());
                    }
                }

                // The list is copied into an array of exactly its size. An empty documents array
                // therefore gives the operation a zero-length array, not null.
                DSSOperation.DSSDocument[] doc = new DSSOperation.DSSDocument[docs.size()];
                docs.toArray(doc);
                operationBuilder.documents(doc);
            }

            boolean operationWithError = operationBuilder.operationWithError();
            Logger2.logInfo(LOG_TAG, "getOperationData::operationWithError = " + operationWithError);

            // An operation flagged as having errors returns null directly, without throwing, so
            // the only trace of it is the info log above.
            return operationWithError ? null : operationBuilder.build();
        } catch (Exception e) {
            Logger2.logErrorWithThrowable(LOG_TAG, "Cannot import operation", e);
            return null;
        }
    }
}
