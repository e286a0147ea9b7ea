package dev.synerio.api;

/**
 * Observes changes to EMC state. Every method has a default no-op body.
 */
public interface EmcBridgeListener {

    /** The account's knowledge changed. */
    default void onKnowledgeChanged(EmcAccountId account) {}

    /** The effective EMC mapping changed. */
    default void onEmcMappingChanged(long newPriceGeneration) {}

    /**
     * Availability moved, for example from writable to offline.
     */
    default void onAvailabilityChanged(EmcAccountId account, AccountAvailability availability) {}

    /**
     * The balance changed, but knowledge may not have.
     */
    default void onBalanceChanged(EmcAccountId account) {}

    /** The account was quarantined. */
    default void onAccountQuarantined(EmcAccountId account) {}
}
