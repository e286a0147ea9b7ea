/*
 * Declares the interface block, its item, its block entity type and its menu type as deferred
 * registrations under MOD_ID, all sharing the EMC_INTERFACE_NAME path. The suppliers run only
 * during registration, which lets the item and block entity suppliers call EMC_INTERFACE.get().
 * register must be given the mod event bus for any of these entries to be filled.
 */
package dev.synerio.content;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Deferred registrations for the bridge's blocks, items, block entity, and menu. */
public final class BridgeRegistries {

    private static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.f_256747_, BridgeConstants.MOD_ID);
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.f_256913_, BridgeConstants.MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.f_256922_, BridgeConstants.MOD_ID);
    private static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.f_256798_, BridgeConstants.MOD_ID);

    public static final RegistryObject<EmcInterfaceBlock> EMC_INTERFACE = BLOCKS.register(
            BridgeConstants.EMC_INTERFACE_NAME,
            () -> new EmcInterfaceBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283889_)
                    .m_60913_(3.0F, 6.0F)
                    .m_60918_(SoundType.f_56743_)
                    .m_60999_()));

    /**
     * Resolved lazily: Forge registers blocks before items, so EMC_INTERFACE is present when this
     * supplier runs.
     */
    public static final RegistryObject<BlockItem> EMC_INTERFACE_ITEM = ITEMS.register(
            BridgeConstants.EMC_INTERFACE_NAME,
            () -> new BlockItem(EMC_INTERFACE.get(), new Item.Properties()));

    /**
     * Binds the block entity type to the one interface block, with EmcInterfaceBlockEntity::new as
     * its factory.
     */
    public static final RegistryObject<BlockEntityType<EmcInterfaceBlockEntity>> EMC_INTERFACE_BLOCK_ENTITY =
            BLOCK_ENTITIES.register(BridgeConstants.EMC_INTERFACE_NAME,
                    () -> BlockEntityType.Builder.m_155273_(
                            EmcInterfaceBlockEntity::new, EMC_INTERFACE.get()).m_58966_(null));

    /**
     * IForgeMenuType.create uses the factory form that also receives the extra data buffer sent
     * when the menu opens.
     */
    public static final RegistryObject<MenuType<EmcInterfaceMenu>> EMC_INTERFACE_MENU =
            MENUS.register(BridgeConstants.EMC_INTERFACE_NAME,
                    () -> IForgeMenuType.create(EmcInterfaceMenu::new));

    private BridgeRegistries() {}

    /**
     * Attaches all four registers to the bus; without this call the RegistryObjects stay empty and
     * get() fails.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        MENUS.register(modBus);
    }
}
