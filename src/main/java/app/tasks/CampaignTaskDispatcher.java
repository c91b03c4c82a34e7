/*
 * Bundles four callbacks in one object that stores a target, an argument and a case number, and
 * each method casts the two stored objects to the types its own job needs. apply either loads a
 * batch of persisted events and merges their metadata (case 1), or builds a new campaign
 * impression list and returns a completable that writes it to storage, paired with an
 * ImpressionCacheUpdater for that list. Case 3 appends one impression, and every other case
 * removes the impressions of given campaigns. execute asks the uploader's event store for a batch,
 * onPurchaseHistory forwards purchase-history results to a billing listener, and run records a
 * message dismissal and notifies the dismiss listeners.
 */
package app.tasks;

import storage.AutoPersistedEvent;
import storage.EventStoreConfig;
import storage.PersistedEvent;
import storage.SQLiteEventStore;

import android.database.sqlite.SQLiteDatabase;

import messaging.DismissEventLogger;
import messaging.DismissListenerRunnable;
import messaging.DisplayCallbacksHandler;
import messaging.ImpressionCacheUpdater;
import messaging.ImpressionStore;
import messaging.ListenerRegistry;
import messaging.MetricsLogger;
import messaging.ProtoStorageClient;
import messaging.StorageWriteCallable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import async.PendingTask;
import app.billing.BillingManager;
import billingapi.BillingResult;
import callback.Action;
import callback.Mapper;
import campaigns.CampaignImpression;
import campaigns.CampaignImpressionList;
import completable.CallableCompletable;
import completable.PeekCompletable;
import display.DisplayCallbacks;
import functions.FunctionUtils;
import guard.SynchronizationGuard;
import listeners.BillingListener;
import logging.Logging;
import model.InAppMessage;
import priority.Priority;
import reflect.Intrinsics;
import transport.EventInternal;
import transport.TransportContext;

public final class CampaignTaskDispatcher implements SynchronizationGuard.CriticalSection, SQLiteEventStore.DatabaseFunction, Action, Mapper {
    public final Object target;
    public final Object argument;
    /**
     * Only apply branches on caseId. execute, onPurchaseHistory and run always read target and
     * argument as their own fixed types, so each caseId must be paired with matching objects or a
     * ClassCastException follows.
     */
    public final int caseId;

    /**
     * Parameter order is target, caseId, argument, which differs from the field order.
     */
    public CampaignTaskDispatcher(Object target, int caseId, Object argument) {
        this.caseId = caseId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object apply(Object buffer) {
        // No-op action handed to the PeekCompletable built in case 3 and in the default case; case
        // 1 does not use it.
        final FunctionUtils.EmptyAction emptyAction = FunctionUtils.EMPTY_ACTION;
        int index = 0;
        Object argument = this.argument;
        Object target = this.target;

        switch (this.caseId) {
            case 1: {
                SQLiteEventStore store = (SQLiteEventStore) target;
                TransportContext transportContext = (TransportContext) argument;
                SQLiteDatabase database = (SQLiteDatabase) buffer;
                EventStoreConfig config = store.config;
                // The batch is first filled from the context's own priority, up to the configured
                // batch size.
                ArrayList events = store.loadEvents(database, transportContext, config.getLoadBatchSize());
                // Each other priority, in enum order, then tops up the remaining room. For
                // example, batch size 100 with 70 already loaded asks the next priority for 30,
                // and the loop stops once remaining reaches zero.
                for (Priority priority : Priority.values()) {
                    if (priority != transportContext.getPriority()) {
                        int remaining = config.getLoadBatchSize() - events.size();
                        if (remaining <= 0) {
                            break;
                        }
                        events.addAll(store.loadEvents(database, transportContext.withPriority(priority), remaining));
                    }
                }
                // Maps an event id to a Set of Metadata, as read back below; the
                // MetadataTaskDispatcher given to tryWithCursor receives this map together with
                // the query cursor.
                HashMap metadataById = new HashMap<>();
                // Builds a comma-separated id list; for example, ids 4, 7 and 9 give "event_id IN
                // (4,7,9)".
                StringBuilder selection = new StringBuilder("event_id IN (");
                for (; index < events.size(); index++) {
                    selection.append(((PersistedEvent) events.get(index)).getId());
                    if (index < events.size() - 1) {
                        selection.append(',');
                    }
                }
                StringBuilder closedSelection = selection.append(')');
                // A single query fetches the event_id, name and value columns for all loaded
                // events at once, rather than one query per event.
                SQLiteEventStore.tryWithCursor(database.query("event_metadata", new String[]{"event_id", "name", "value"},
                        closedSelection.toString(), null, null, null, null), new MetadataTaskDispatcher(1, metadataById));
                // A ListIterator lets each enriched event replace the original in place, keeping
                // the load order and the list size.
                ListIterator iterator = events.listIterator();
                while (iterator.hasNext()) {
                    PersistedEvent event = (PersistedEvent) iterator.next();
                    // Events with no metadata rows stay exactly as loaded.
                    if (!metadataById.containsKey(event.getId())) {
                        continue;
                    }
                    EventInternal.Builder eventBuilder = event.getEvent().toBuilder();
                    for (SQLiteEventStore.Metadata metadata : (Set<SQLiteEventStore.Metadata>) metadataById.get(event.getId())) {
                        eventBuilder.addMetadata(metadata.key, metadata.value);
                    }
                    long id = event.getId();
                    TransportContext eventContext = event.getTransportContext();
                    EventInternal eventInternal = eventBuilder.build();
                    // The replacement keeps the same id and transport context; only the event
                    // payload gains the metadata entries.
                    iterator.set(new AutoPersistedEvent(id, eventContext, eventInternal));
                }
                return events;
            }
            case 3: {
                final ImpressionStore impressionStore = (ImpressionStore) target;
                CampaignImpression impression = (CampaignImpression) argument;
                CampaignImpressionList currentImpressions = (CampaignImpressionList) buffer;

                // getClass() dereferences the store, so a null target fails here before any list
                // is built.
                impressionStore.getClass();
                // The new list is the current impressions followed by the single impression
                // argument.
                com.google.protobuf.v_2.a_2 listBuilder = CampaignImpressionList.newBuilder(currentImpressions);
                listBuilder.l();
                CampaignImpressionList.addImpression(impression, (CampaignImpressionList) listBuilder.p);
                CampaignImpressionList campaignImpressionList = (CampaignImpressionList) listBuilder.j();
                ProtoStorageClient storageClient = impressionStore.storageClient;

                storageClient.getClass();
                // The returned PeekCompletable wraps the storage write of the new list together
                // with an ImpressionCacheUpdater for it; the flag is 0 here and 1 in the clearing
                // branch.
                final StorageWriteCallable storageFunction = new StorageWriteCallable(storageClient, campaignImpressionList);
                final CallableCompletable storageObservable = new CallableCompletable(storageFunction);
                final ImpressionCacheUpdater impressionTransformation = new ImpressionCacheUpdater(impressionStore, campaignImpressionList, 0);
                final PeekCompletable result = new PeekCompletable(storageObservable, emptyAction, impressionTransformation);
                return result;
            }
            default: {
                final ImpressionStore impressionStore = (ImpressionStore) target;
                // Any caseId other than 1 and 3 lands here, with argument holding the set of
                // campaign ids to clear.
                HashSet clearedCampaignIds = (HashSet) argument;
                CampaignImpressionList currentImpressions = (CampaignImpressionList) buffer;

                impressionStore.getClass();
                String existingImpressions = "Existing impressions: " + currentImpressions.toString();
                Logging.logVerbose(existingImpressions);
                // Rebuilds from an empty list, keeping only impressions whose campaign id is not
                // in the set. For example, impressions for campaigns A, B, A with {A} cleared
                // leave just B, and an empty set keeps all of them.
                com.google.protobuf.v_2.a_2 clearedBuilder = CampaignImpressionList.newBuilder();
                Iterator impressionIterator = currentImpressions.getImpressions().iterator();

                while (impressionIterator.hasNext()) {
                    CampaignImpression impression = (CampaignImpression) impressionIterator.next();
                    String campaignId = impression.getCampaignId();
                    if (!clearedCampaignIds.contains(campaignId)) {
                        clearedBuilder.l();
                        CampaignImpressionList.addImpression(impression, (CampaignImpressionList) clearedBuilder.p);
                    }
                }

                CampaignImpressionList campaignImpressionList = (CampaignImpressionList) clearedBuilder.j();
                String clearedImpressions = "New cleared impression list: " + campaignImpressionList.toString();
                Logging.logVerbose(clearedImpressions);

                // The list is stored through the same write path as case 3, so the result holds
                // the filtered list rather than the original.
                ProtoStorageClient storageClient = impressionStore.storageClient;
                storageClient.getClass();
                final StorageWriteCallable storageFunction = new StorageWriteCallable(storageClient, campaignImpressionList);
                final CallableCompletable storageObservable = new CallableCompletable(storageFunction);
                final ImpressionCacheUpdater impressionTransformation = new ImpressionCacheUpdater(impressionStore, campaignImpressionList, 1);

                final PeekCompletable result = new PeekCompletable(storageObservable, emptyAction, impressionTransformation);
                return result;
            }
        }
    }

    /**
     * Runs as a critical section and returns whatever loadBatch gives for the stored transport
     * context.
     */
    @Override
    public final Object execute() {
        Uploader uploader = (Uploader) this.target;
        TransportContext transportContext = (TransportContext) this.argument;
        return uploader.eventStore.loadBatch(transportContext);
    }

    /**
     * Result callback for a purchase-history query: response code 0 means success, and any other
     * code means failure.
     */
    public final void onPurchaseHistory(BillingResult billingResult, List purchasesList) {
        final BillingManager context = (BillingManager) this.target;
        final BillingListener billingListener = (BillingListener) this.argument;

        // Each check throws on a null, before any logging or listener call.
        Intrinsics.checkNotNullParameter(context, "this$0");
        Intrinsics.checkNotNullParameter(billingListener, "$billingListener");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        Intrinsics.checkNotNullParameter(purchasesList, "purchasesList");
        int success = billingResult.responseCode == 0 ? 1 : 0;
        if (success != 0) {
            String historyMessage = "Purchased history! " + purchasesList;
            context.log(historyMessage);

            // Acknowledgement is requested before the listener gets the converted purchases.
            context.acknowledgePurchases(purchasesList, billingListener);

            List purchases = BillingManager.convertPurchases(purchasesList);
            billingListener.onPurchasesLoaded(purchases);
        } else {
            String failMessage = "Purchased history fail! " + billingResult.debugMessage;
            context.log(failMessage);
            String debugMessage = billingResult.debugMessage;
            // A null debug message throws here, so onPurchasesFailed is never called with null.
            Intrinsics.checkNotNullExpressionValue(debugMessage, "billingResult.debugMessage");
            billingListener.onPurchasesFailed(debugMessage);
        }
    }

    /**
     * Handles a dismissal of the handler's current message, using the stored dismiss type.
     */
    public final void run() {
        DisplayCallbacksHandler handler = (DisplayCallbacksHandler) this.target;
        DisplayCallbacks.DismissType dismissType = (DisplayCallbacks.DismissType) this.argument;

        MetricsLogger metricsLogger = handler.metricsLogger;
        metricsLogger.getClass();

        InAppMessage message = handler.message;

        // Test messages skip both metric steps but still reach the dismiss listeners below.
        if (!message.metadata.testMessage) {
            // DismissEventLogger is attached to run on the metrics executor once the installation
            // id task succeeds, while logEvent for the dismiss is called directly on this thread
            // without waiting for the id.
            PendingTask idTask = metricsLogger.installations.getId();
            DismissEventLogger dismissLogger = new DismissEventLogger(metricsLogger, message, dismissType);
            idTask.addOnSuccessListener(metricsLogger.executor, dismissLogger);
            metricsLogger.logEvent(message, "fiam_dismiss", false);
        }

        // Each registered dismiss listener gets its own DismissListenerRunnable, which is handed
        // to the registry's executor rather than called here.
        ListenerRegistry listenerRegistry = metricsLogger.listenerRegistry;
        for (ListenerRegistry.DismissListenerEntry listener
                : (Collection<ListenerRegistry.DismissListenerEntry>) listenerRegistry.dismissListeners.values()) {
            listener.getClass();

            DismissListenerRunnable notifier = new DismissListenerRunnable(listener, message);
            listenerRegistry.executor.execute(notifier);
        }
    }
}
