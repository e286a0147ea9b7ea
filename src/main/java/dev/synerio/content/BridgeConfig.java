/*
 * Builds the Forge config spec for the bridge in three sections and exposes it as POLICY. Once the
 * spec is loaded, POLICY's getters read the live spec values; before that they fall back to
 * BridgePolicy.DEFAULT. Each getter checks SPEC.isLoaded on every call, so reloaded values are
 * picked up without rebuilding anything.
 */
package dev.synerio.content;

import dev.synerio.core.BridgePolicy;
import dev.synerio.core.VirtualSlotTable;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The bridge's configuration and the {@link BridgePolicy} view of it.
 *
 * <p>Until the spec is loaded, the policy answers with {@link BridgePolicy#DEFAULT}.
 */
public final class BridgeConfig {

    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.BooleanValue LEARN_ON_BURN;
    private static final ForgeConfigSpec.IntValue PREVIEW_COUNT_LIMIT;
    private static final ForgeConfigSpec.IntValue MAX_NEW_SLOTS_PER_RECONCILE;

    public static final BridgePolicy POLICY;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        // Each push must be matched by a pop before the next section starts, or the later keys
        // would nest inside this section.
        builder.push("transactions");
        LEARN_ON_BURN = builder.comment(
                        "Whether burning an unknown item through a bridge also teaches it to the owner.",
                        "Off by default: automated burning would otherwise hand a player the whole",
                        "transmutation table as a side effect of building a sorting system.")
                .define("learnOnBurn", false);
        builder.pop();

        builder.push("presentation");
        // Accepts a range of 1 to Integer.MAX_VALUE with a default of 64. Zero is excluded here,
        // unlike maxNewSlotsPerReconcile, where 0 means no limit.
        PREVIEW_COUNT_LIMIT = builder.comment(
                        "Upper bound on the item count a virtual output slot reports.",
                        "Does not limit extraction; it only keeps consumers that render every slot from",
                        "displaying and syncing enormous quantities.")
                .defineInRange("previewCountLimit", 64, 1, Integer.MAX_VALUE);
        builder.pop();

        builder.push("performance");
        // Takes its default from VirtualSlotTable rather than writing a number here.
        MAX_NEW_SLOTS_PER_RECONCILE = builder.comment(
                        "How many new virtual slots one reconcile pass may append. 0 means no limit.",
                        "A full-knowledge account can hold thousands of items; spreading the first build",
                        "over several passes avoids a single long tick. Existing slots never move.")
                .defineInRange("maxNewSlotsPerReconcile",
                        VirtualSlotTable.DEFAULT_MAX_NEW_SLOTS_PER_RECONCILE, 0, Integer.MAX_VALUE);
        builder.pop();

        SPEC = builder.build();

        // POLICY is built after SPEC because its getters read SPEC. It may be handed out, as
        // BridgeServices does, before the config file is loaded.
        POLICY = new BridgePolicy() {
            @Override
            public boolean learnOnBurn() {
                return SPEC.isLoaded() ? LEARN_ON_BURN.get() : BridgePolicy.DEFAULT.learnOnBurn();
            }

            @Override
            public int previewCountLimit() {
                return SPEC.isLoaded() ? PREVIEW_COUNT_LIMIT.get() : BridgePolicy.DEFAULT.previewCountLimit();
            }

            @Override
            public int maxNewSlotsPerReconcile() {
                return SPEC.isLoaded() ? MAX_NEW_SLOTS_PER_RECONCILE.get()
                        : BridgePolicy.DEFAULT.maxNewSlotsPerReconcile();
            }
        };
    }
}
