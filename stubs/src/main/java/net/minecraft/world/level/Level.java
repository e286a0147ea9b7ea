// Stand-in for Minecraft's Level: blocks and block entities by position, loaded from y -64 to 319.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level {
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    /** isClientSide */
    public boolean m_5776_() {
        return clientSide;
    }

    /** getBlockEntity */
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(pos);
    }

    /** hasChunkAt: only the build height is loaded here. */
    public boolean m_46805_(BlockPos pos) {
        return pos.getY() >= -64 && pos.getY() <= 319;
    }

    /** sendBlockUpdated */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public BlockState getBlockState(BlockPos pos) {
        // Gives null where nothing was set, where Minecraft gives an air state.
        return blocks.get(pos);
    }

    /** Places a block, with a new block entity for an entity block. */
    public void setBlock(BlockPos pos, BlockState state) {
        removeBlock(pos);
        blocks.put(pos, state);
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity blockEntity = entityBlock.m_142194_(pos, state);
            if (blockEntity != null) {
                setBlockEntity(blockEntity);
            }
        }
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        // Also writes the entity's state as the block there; Minecraft only adds the entity to the
        // chunk.
        blocks.put(blockEntity.m_58899_(), blockEntity.m_58900_());
        blockEntity.setLevel(this);
        blockEntities.put(blockEntity.m_58899_(), blockEntity);
    }

    public void removeBlock(BlockPos pos) {
        blocks.remove(pos);
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.m_7651_();
        }
    }

    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }
}
