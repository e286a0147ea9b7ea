package dev.synerio.content;

import net.minecraft.resources.ResourceLocation;

/** Names and identifiers shared across the content layer. */
public final class BridgeConstants {

    public static final String MOD_ID = "synerio";

    public static final String EMC_INTERFACE_NAME = "emc_interface";

    /**
     * Saved block entity data is keyed by these strings; changing one leaves the values in
     * existing saves unread.
     */
    public static final String NBT_OWNER = "Owner";
    public static final String NBT_MODE = "Mode";
    public static final String NBT_INPUT_FILTER = "InputFilter";
    public static final String NBT_OUTPUT_FILTER = "OutputFilter";
    public static final String NBT_LAST_TRANSACTION = "LastTransaction";
    public static final String NBT_BALANCE = "Balance";

    private BridgeConstants() {}

    /**
     * Namespaces a path under MOD_ID, e.g. id("configure") is synerio:configure.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }
}
