// Stand-in for Forge's NetworkHooks.openScreen: the server menu opens, and the client builds its own from the extra data.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class NetworkHooks {
    private NetworkHooks() {}

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        int windowId = player.nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(windowId, player.getInventory(), player);
        if (menu == null) {
            return;
        }
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        extraData.accept(buffer);
        player.containerMenu = menu;
        // The open-screen packet reaches the client only when this player is the client's own.
        Minecraft minecraft = Minecraft.m_91087_();
        Player clientPlayer = minecraft.player;
        if (clientPlayer == null || !clientPlayer.m_20148_().equals(player.m_20148_())) {
            return;
        }
        AbstractContainerMenu clientMenu = menu.getType().create(windowId, clientPlayer.getInventory(), buffer);
        clientPlayer.containerMenu = clientMenu;
        minecraft.setScreen(MenuScreens.create(clientMenu, clientPlayer.getInventory(), provider.getDisplayName()));
    }
}
