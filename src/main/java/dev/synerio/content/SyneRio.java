package dev.synerio.content;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Mod entrypoint: registers content, the server config, the creative tab entry,
 * networking, the bridge services and the commands.
 */
@Mod(BridgeConstants.MOD_ID)
public final class SyneRio {

    public SyneRio() {
        // The mod bus carries registries, config and the creative tab. The Forge bus carries
        // services and commands.
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Deferred content registries.
        BridgeRegistries.register(modBus);

        // Server config.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, BridgeConfig.SPEC);

        // Creative tab membership.
        modBus.addListener(this::creativeTab);

        // Networking channel + message registration.
        BridgeNetwork.register();

        // Bridge services, hooked into the Forge event bus.
        BridgeServices.init(MinecraftForge.EVENT_BUS);

        MinecraftForge.EVENT_BUS.addListener(this::commands);
    }

    private void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only this one tab lists the item; every other tab build is ignored.
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            event.accept(BridgeRegistries.EMC_INTERFACE_ITEM);
        }
    }

    private void commands(RegisterCommandsEvent event) {
        // Runs each time the event fires, so commands are registered on every dispatcher built.
        BridgeCommands.register(event.getDispatcher());
    }
}
