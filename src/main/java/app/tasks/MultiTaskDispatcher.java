/*
 * Exposes one stored target, argument and case number through several callback interfaces, and
 * each interface method casts the two objects to the types it needs. As a mapper it builds
 * campaign stream pipelines. Case 3 puts a cached response behind the foreground rate limit when
 * the trigger is ON_FOREGROUND. Every other case either returns a placeholder response when
 * automatic data collection is off, or fetches campaigns behind a cache filter with a chain of
 * side-effect consumers. test is the rate-limit check that case 3 uses through a new instance with
 * case 6. The remaining methods show a message if none is active, query pending or record dropped
 * events for an uploader, and turn product details into PurchaseInfo for a billing listener.
 */
package app.tasks;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;
import com.google.protobuf.v_2;

import messaging.CampaignCache;
import messaging.CampaignStreamManager;
import messaging.Counter;
import messaging.CounterLookup;
import messaging.DeviceConsumers;
import messaging.DeviceHelper;
import messaging.RateLimitProto;
import messaging.RateLimiterClient;
import messaging.ResponseConsumers;
import messaging.ResultMappers;
import messaging.StreamConsumers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import app.billing.BillingManager;
import billingapi.BillingResult;
import billingapi.ProductDetails;
import callback.Condition;
import callback.Mapper;
import campaigns.CampaignImpressionList;
import campaigns.CampaignsResponse;
import collections.CollectionsUtil;
import display.CacheActions;
import display.DisplayCallbacks;
import events.CachedResponse;
import functions.FunctionUtils;
import guard.SynchronizationGuard;
import listeners.BillingListener;
import logging.Logging;
import mapping.ValueMappers;
import maybe.FilterSingleSource;
import maybe.FilterSource;
import maybe.FlatMapSource;
import maybe.PeekSource;
import maybe.SingleFromSource;
import maybe.SourceTransformers;
import metrics.EventDrop;
import model.InAppMessage;
import model.RateLimit;
import products.PurchaseInfo;
import reactive.Source;
import reflect.Intrinsics;
import single.JustSingle;
import single.MapSingle;
import single.ResumeSingle;
import storage.MergedConsumers;
import storage.MergedFunctions;
import transport.TransportContext;
import ui.MessageDisplay;

/**
 * Bundles several small callbacks; caseId selects which one runs.
 */
public final class MultiTaskDispatcher implements SynchronizationGuard.CriticalSection, FirebaseInAppMessagingDisplay, Mapper, Condition {
    public final Object argument;
    public final Object target;
    /**
     * Selects the branch in apply and execute; displayMessage, onProductDetails and test read
     * target and argument without consulting it.
     */
    public final int caseId;

    /**
     * Parameter order is target, caseId, argument, which differs from the field order.
     */
    public MultiTaskDispatcher(Object target, int caseId, Object argument) {
        this.caseId = caseId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object apply(Object value) {
        switch (this.caseId) {
            case 3 -> {
                CampaignStreamManager manager = (CampaignStreamManager) this.target;
                String trigger = (String) this.argument;
                CachedResponse response = (CachedResponse) value;
                manager.getClass();
                // Only a non-empty response with the ON_FOREGROUND trigger is rate-limited; any
                // other trigger, or an empty response, is returned unchanged as a one-item source.
                if (!response.isEmpty() && trigger.equals("ON_FOREGROUND")) {
                    RateLimiterClient rateLimiterClient = manager.rateLimiterClient;
                    // When there are no stored rate limits, the default instance is used so the
                    // counter lookup still runs.
                    Source limits = rateLimiterClient.getRateLimits()
                            .switchIfEmpty(Source.just(RateLimitProto.getDefaultInstance()));
                    RateLimit rateLimit = manager.foregroundRateLimit;
                    CounterLookup counterLookup = new CounterLookup(rateLimiterClient, 1, rateLimit);
                    FlatMapSource counters = new FlatMapSource<>(limits, counterLookup);
                    // Keeps only counters that pass test() against the same foreground rate limit.
                    MultiTaskDispatcher limitCheck = new MultiTaskDispatcher(rateLimiterClient, 6, rateLimit);
                    FilterSource checkedCounters = new FilterSource<>(counters, limitCheck);
                    SingleFromSource counterSingle = new SingleFromSource<>(checkedCounters);
                    ResultMappers resultMapper = new ResultMappers(1);
                    MapSingle mappedSingle = new MapSingle<>(counterSingle, resultMapper);
                    final Boolean fallback = Boolean.FALSE;
                    if (fallback == null) {
                        throw new NullPointerException("value is null");
                    }
                    // Boolean.FALSE, wrapped in a constant function, is what ResumeSingle gets as
                    // its replacement for mappedSingle.
                    JustSingle fallbackSingle = new JustSingle<>(fallback);
                    FunctionUtils.ConstantFunction fallbackFunction = new FunctionUtils.ConstantFunction<>(fallbackSingle);
                    ResumeSingle resumedSingle = new ResumeSingle<>(mappedSingle, fallbackFunction);
                    // The resumed boolean goes through the MergedFunctions filter, and
                    // ValueMappers built with the response supplies what the returned
                    // FlatMapSource emits.
                    MergedFunctions singleFilter = new MergedFunctions(5);
                    FilterSingleSource allowed = new FilterSingleSource<>(resumedSingle, singleFilter);
                    ValueMappers responseMapper = new ValueMappers(5, response);
                    return new FlatMapSource<>(allowed, responseMapper);
                } else {
                    return Source.just(response);
                }
            }
            default -> {
                CampaignStreamManager manager = (CampaignStreamManager) this.target;
                // argument is the cached campaign source, and value is the impression list handed
                // to the fetch.
                Source cacheSource = (Source) this.argument;
                final CampaignImpressionList impressions = (CampaignImpressionList) value;
                Source result;
                // With automatic data collection off, no fetch is made and the result is a
                // response built on the spot with expiration 1.
                if (!manager.dataCollectionHelper.isAutomaticDataCollectionEnabled()) {
                    Logging.logInfo("Automatic data collection is disabled, not attempting " +
                            "campaign fetch from service.");
                    v_2.a_2 emptyBuilder = CampaignsResponse.newBuilder();
                    emptyBuilder.l();
                    CampaignsResponse.setExpiration((CampaignsResponse) emptyBuilder.p, 1L);
                    result = Source.just((CampaignsResponse) emptyBuilder.j());
                } else {
                    // Each cached item that passes the filter is flat-mapped through
                    // FetchTaskDispatcher case 4 with the impressions.
                    MergedFunctions cacheFilter = new MergedFunctions(6);
                    cacheSource.getClass();
                    FilterSource filteredCache = new FilterSource<>(cacheSource, cacheFilter);
                    FetchTaskDispatcher fetch = new FetchTaskDispatcher(manager, 4, impressions);
                    Source fetched = new FlatMapSource<>(filteredCache, fetch);
                    v_2.a_2 emptyBuilder = CampaignsResponse.newBuilder();
                    emptyBuilder.l();
                    CampaignsResponse.setExpiration((CampaignsResponse) emptyBuilder.p, 1L);
                    // If that path emits nothing, a placeholder response with expiration 1 is
                    // emitted instead, so both branches end in a response.
                    Source withDefault = fetched.switchIfEmpty(Source.just((CampaignsResponse) emptyBuilder.j()));
                    final ResponseConsumers responseConsumer = new ResponseConsumers(1);
                    final FunctionUtils.EmptyAction emptyAction = FunctionUtils.EMPTY_ACTION;
                    // Each PeekSource wraps the previous one, attaching in order the response
                    // consumer, the stream consumer for this manager, the campaign cache action
                    // and the device consumer.
                    PeekSource peeked = new PeekSource<>(withDefault, responseConsumer, emptyAction);
                    final StreamConsumers streamConsumer = new StreamConsumers(3, manager);
                    peeked = new PeekSource<>(peeked, streamConsumer, emptyAction);
                    CampaignCache campaignCache = manager.campaignCache;
                    // Throws NullPointerException while the pipeline is being built if the manager
                    // has no campaign cache; the same holds for the device helper below.
                    Objects.requireNonNull(campaignCache);
                    CacheActions cacheAction = new CacheActions(1, campaignCache);
                    peeked = new PeekSource<>(peeked, cacheAction, emptyAction);

                    final DeviceHelper deviceHelper = manager.deviceHelper;
                    Objects.requireNonNull(deviceHelper);
                    DeviceConsumers deviceConsumer = new DeviceConsumers(1, deviceHelper);
                    peeked = new PeekSource<>(peeked, deviceConsumer, emptyAction);
                    final MergedConsumers errorConsumer = new MergedConsumers(2);
                    // This last wrapper puts the no-op action in the first slot and the error
                    // consumer in the second, then applies SourceTransformers.INSTANCE to the
                    // whole chain.
                    result = new PeekSource<>(peeked, emptyAction, errorConsumer).transform(SourceTransformers.INSTANCE);
                }

                return result;
            }
        }
    }

    /**
     * Shows at most one message at a time: if currentMessage is already set, the trigger is
     * dropped with a debug log and nothing is stored.
     */
    @Override
    public final void displayMessage(InAppMessage message, DisplayCallbacks callbacks) {

        MessageDisplay display = (MessageDisplay) this.target;
        Activity activity = (Activity) this.argument;
        if (display.currentMessage == null) {
            display.displayConfig.getClass();
            // The message and callbacks are stored before showMessage(activity) is called.
            display.currentMessage = message;
            display.currentCallbacks = callbacks;
            display.showMessage(activity);
        } else {
            Logging.logDebug("Active FIAM exists. Skipping trigger");
        }
    }

    /**
     * Case 0 reports whether the store has pending events for the context; every other case
     * records dropped events and returns null.
     */
    @Override
    public final Object execute() {
        Object target = this.target;
        Object argument = this.argument;
        switch (this.caseId) {
            case 0 -> {
                Uploader uploader = (Uploader) target;
                TransportContext transportContext = (TransportContext) argument;
                return uploader.eventStore.hasPendingEventsFor(transportContext);
            }
            default -> {
                Uploader uploader = (Uploader) target;
                Map droppedCounts = (Map) argument;
                uploader.getClass();
                Iterator iterator = droppedCounts.entrySet().iterator();

                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // Each value must be an Integer and is widened to long, and each key is the
                    // log source. For example, {"src": 3} records 3 drops for "src", all under the
                    // reason INVALID_PAYLOD.
                    long count = ((Integer) entry.getValue()).intValue();
                    EventDrop.Reason reason = EventDrop.Reason.INVALID_PAYLOD;
                    String logSource = (String) entry.getKey();

                    uploader.metricsStore.recordDroppedEvents(count, reason, logSource);
                }
                return null;
            }
        }
    }

    /**
     * Result callback for a product-details query: response code 0 means success, and any other
     * code means failure.
     */
    public final void onProductDetails(BillingResult billingResult, ArrayList list) {
        final BillingManager context = (BillingManager) this.target;
        final BillingListener listener = (BillingListener) this.argument;

        Intrinsics.checkNotNullParameter(context, "this$0");
        Intrinsics.checkNotNullParameter(listener, "$billingListener");
        Intrinsics.checkNotNullParameter(billingResult, "billingResult");
        int bResult = billingResult.responseCode == 0 ? 1 : 0;
        if (bResult != 0) {
            // Product ids are gathered only for the debug log line below, which is written under
            // tag "a".
            ArrayList productIds = new ArrayList<>(CollectionsUtil.collectionSizeOrDefault(list));
            Iterator idIterator = list.iterator();
            while (idIterator.hasNext()) {
                productIds.add(((ProductDetails) idIterator.next()).productId);
            }
            String message = "Available products! size -> " + list.size() + " " + productIds;
            String tag = "a";
            Log.d(tag, message);
            // purchases is cleared and then refilled, so it holds only the latest list of details.
            context.purchases.clear();
            context.purchases.addAll(list);
            ArrayList<PurchaseInfo> pInfoList = new ArrayList<>();

            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ProductDetails it = (ProductDetails) iterator.next();

                String title = it.title;
                Intrinsics.checkNotNullExpressionValue(title, "it.title");
                String name = it.name;
                Intrinsics.checkNotNullExpressionValue(name, "it.name");
                ProductDetails.OfferDetails offerDetails = it.getOfferDetails();
                // Missing offer details and a null token both become an empty string.
                String token = offerDetails != null ? offerDetails.offerToken : null;
                String offerToken = token != null ? token : "";
                String pType = it.productType;
                // A null in any of these fields throws, which ends the loop before
                // onProductsLoaded is reached.
                Intrinsics.checkNotNullExpressionValue(pType, "it.productType");
                String id = it.productId;
                Intrinsics.checkNotNullExpressionValue(id, "it.productId");
                String description = it.description;
                Intrinsics.checkNotNullExpressionValue(description, "it.description");
                pInfoList.add(new PurchaseInfo(title, name, offerToken, pType, id, description));
            }

            // The listener receives one PurchaseInfo per detail, in list order.
            listener.onProductsLoaded(pInfoList);
        } else {
            String failMessage = "Available products fail! " + billingResult.debugMessage;
            context.log(failMessage);
            String debugMessage = billingResult.debugMessage;
            // A null debug message throws here, so onProductsFailed never receives null.
            Intrinsics.checkNotNullExpressionValue(debugMessage, "billingResult.debugMessage");
            listener.onProductsFailed(debugMessage);
        }
    }

    /**
     * A counter passes when its window has expired, whatever its value; otherwise it passes only
     * while its value is under the limit.
     */
    @Override
    public final boolean test(Object value) {
        RateLimiterClient client = (RateLimiterClient) this.target;
        RateLimit config = (RateLimit) this.argument;
        Counter counter = (Counter) value;
        long now = client.clock.getTime();
        long startTime = counter.getStartTimeMillis();
        // For example, with a one-day time to live and limit 1, a counter started two days ago
        // passes, and one started an hour ago passes at value 0 but fails at value 1. Elapsed time
        // equal to the time to live still counts as inside the window.
        boolean allowed = now - startTime > config.getTimeToLiveMillis() ? true : counter.getValue() < config.getLimit();
        return allowed;
    }
}
