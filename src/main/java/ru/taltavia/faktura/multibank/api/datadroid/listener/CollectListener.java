package ru.taltavia.faktura.multibank.api.datadroid.listener;

import android.content.SharedPreferences;
import android.os.Bundle;

import kotlin.Unit;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import ru.taltavia.faktura.multibank.datamanager.CollectHelper;
import ru.taltavia.faktura.multibank.model.PermissionType;
import ru.taltavia.faktura.multibank.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.multibank.util.FakturaApp;
import ru.taltavia.faktura.multibank.util.PermissionUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.request.Request;

/**
 * Saves which collections were sent on success. On failure it retries up to
 * MAX_ATTEMPT_SEND_COLLECT times through a counter shared across instances.
 */
public class CollectListener extends FragmentNotVisibleRequestListener<DataDroidFragment> {

    private boolean hasSendContacts;
    private boolean hasSendApplications;
    private boolean hasSendCalls;
    private static final int MAX_ATTEMPT_SEND_COLLECT = 3;

    private CollectHelper collectHelper;

    public CollectListener(DataDroidFragment fragment, boolean hasSendContacts, boolean hasSendCalls, boolean hasSendApplications, CollectHelper collectHelper) {
        super(fragment);
        this.hasSendContacts = hasSendContacts;
        this.hasSendCalls = hasSendCalls;
        this.hasSendApplications = hasSendApplications;
        this.collectHelper = collectHelper;
    }

    @Override
    public void setBundle(Bundle bundle) {
        if (hasSendContacts) {
            FakturaApp.getPrefs().edit().putBoolean("is_sended_contacts_collects", true).apply();
        }
        if (hasSendApplications) {
            PermissionUtils.saveDateSendingCollect(PermissionType.APPLICATIONS);
        }
        if (hasSendCalls) {
            PermissionUtils.saveDateSendingCollect(PermissionType.CALL_LOG);
        }
    }

    @Override
    public void onRequestConnectionError(Request request, String error) {
        sendRequestElse();
    }

    @Override
    public void onRequestCustomError(Request request, CustomRequestException customRequestException) {
        sendRequestElse();
    }

    private void sendRequestElse() {
        // The counter is static on CollectHelper and is never reset here, so retries are limited
        // across all listeners. For example, the 4th failure stops retrying.
        CollectHelper.sendCollectCount++;

        if (CollectHelper.sendCollectCount <= MAX_ATTEMPT_SEND_COLLECT) {
            BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> {
                collectHelper.sendCollect(continuation);
                return Unit.INSTANCE;
            });
        } else {
            final SharedPreferences prefs = FakturaApp.getPrefs();
            if (hasSendContacts) {
                prefs.edit().putInt(PermissionType.CONTACTS.getTimesWhenSuggestKey(), 1).apply();
            }
            int times = prefs.getInt(PermissionType.CALL_LOG.getTimesWhenSuggestKey(), 0);
            // After retries are exhausted, the call-log suggestion countdown is decremented, but
            // only while it is still above zero, so it never goes negative.
            if (times != 0 && (hasSendCalls || hasSendApplications)) {
                prefs.edit().putInt(PermissionType.CALL_LOG.getTimesWhenSuggestKey(), times - 1).apply();
            }
        }
    }
}
