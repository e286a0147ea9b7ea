package dev.synerio.client;

import dev.synerio.content.BridgeConstants;
import dev.synerio.content.BridgeRegistries;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only setup: binds the EMC interface menu to its screen. Loads on the
 * physical client only, so dedicated servers never see screen classes.
 */
@Mod.EventBusSubscriber(modid = BridgeConstants.MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class BridgeClient {

    /**
     * Never instantiated; the event bus calls the static handler.
     */
    private BridgeClient() {}

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Runs through enqueueWork so screen registration happens on the main thread, not the
        // parallel setup worker.
        event.enqueueWork(() -> MenuScreens.m_96206_(BridgeRegistries.EMC_INTERFACE_MENU.get(),
                (menu, inventory, title) -> new EmcInterfaceScreen(menu, inventory, title)));
    }
}
