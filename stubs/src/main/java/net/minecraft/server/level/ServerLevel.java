// Stand-in for Minecraft's ServerLevel: the server's world, which keeps the client's copy in sync.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private Level client;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** The connected client's world, which gets a copy of each block entity and its updates. */
    public void connectClient(Level client) {
        this.client = client;
    }

    @Override
    public void setBlockEntity(BlockEntity blockEntity) {
        super.setBlockEntity(blockEntity);
        if (client != null) {
            BlockEntity copy = blockEntity.getType().create(blockEntity.m_58899_(), blockEntity.m_58900_());
            copy.setLevel(client);
            copy.handleUpdateTag(blockEntity.m_5995_());
            client.setBlockEntity(copy);
        }
    }

    @Override
    public void removeBlock(BlockPos pos) {
        super.removeBlock(pos);
        if (client != null) {
            client.removeBlock(pos);
        }
    }

    /** sendBlockUpdated: the block entity's update packet goes to the client's copy. */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity blockEntity = m_7702_(pos);
        BlockEntity copy = client == null ? null : client.m_7702_(pos);
        if (blockEntity != null && copy != null
                && blockEntity.m_58483_() instanceof ClientboundBlockEntityDataPacket packet) {
            copy.onDataPacket(null, packet);
        }
    }
}
