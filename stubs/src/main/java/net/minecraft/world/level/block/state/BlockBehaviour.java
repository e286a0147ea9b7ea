// Stand-in for Minecraft's BlockBehaviour: block properties and the default interactions.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** getRenderShape */
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    /** use */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** Nothing in the stand-in reads these, so the setters only chain. */
    public static class Properties {
        /** of */
        public static Properties m_284310_() {
            return new Properties();
        }

        /** mapColor */
        public Properties m_284180_(MapColor color) {
            return this;
        }

        /** strength */
        public Properties m_60913_(float hardness, float resistance) {
            // Minecraft stores hardness as the destroy time and resistance as the explosion
            // resistance, but this stub drops both.
            return this;
        }

        /** sound */
        public Properties m_60918_(SoundType sound) {
            return this;
        }

        /** requiresCorrectToolForDrops */
        public Properties m_60999_() {
            // Minecraft marks the block so it drops nothing unless mined with a suitable tool, but
            // this stub ignores the call.
            return this;
        }
    }
}
