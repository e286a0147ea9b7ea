// Stand-in for Minecraft's BlockPosArgument: a block position as three integers.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;

public final class BlockPosArgument implements ArgumentType<BlockPos> {
    private BlockPosArgument() {}

    /** blockPos */
    public static BlockPosArgument m_118239_() {
        return new BlockPosArgument();
    }

    /** getLoadedBlockPos: throws when the position is not loaded (outside the build height here). */
    public static BlockPos m_118242_(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        BlockPos pos = context.getArgument(name, BlockPos.class);
        if (!context.getSource().m_81372_().m_46805_(pos)) {
            throw new CommandSyntaxException("That position is not loaded");
        }
        return pos;
    }

    @Override
    public BlockPos parse(StringReader reader) throws CommandSyntaxException {
        // Only plain integers are read, while the game also accepts relative ~ and local ^
        // coordinates.
        int x = reader.readInt();
        expectSpace(reader);
        int y = reader.readInt();
        expectSpace(reader);
        return new BlockPos(x, y, reader.readInt());
    }

    private static void expectSpace(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.read() != ' ') {
            throw new CommandSyntaxException("Incomplete (expected 3 coordinates)");
        }
    }
}
