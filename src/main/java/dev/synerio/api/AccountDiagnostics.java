package dev.synerio.api;

import java.util.Objects;
import java.util.Optional;

/**
 * Observable state for diagnosing an account. A read model only.
 */
public record AccountDiagnostics(
    EmcAccountId account,
    AccountAvailability availability,
    long lastSuccessfulOperationTick,
    ResultCode lastRefusal,
    long knowledgeGeneration,
    long priceGeneration,
    boolean quarantined
) {

    /**
     * lastRefusal may be null, so read it through refusal(). The tick and generations are not
     * checked.
     */
    public AccountDiagnostics {
        Objects.requireNonNull(account, "account");
        Objects.requireNonNull(availability, "availability");
    }

    /** The most recent refusal, or empty if there was none. */
    public Optional<ResultCode> refusal() {
        return Optional.ofNullable(lastRefusal);
    }
}
