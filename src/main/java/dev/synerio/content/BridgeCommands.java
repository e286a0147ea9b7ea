/*
 * Registers the operator-only /synerio command tree and implements its handlers. The handlers
 * either read bridge state through BridgeServices or rewrite the filters of an
 * EmcInterfaceBlockEntity at a given position. Each executes lambda delegates to a static helper
 * that returns 1 on success, or returns 0 after sending an error to the source. Filter changes go
 * through setFilters with both filters, so a helper reads the filter it keeps and passes it back
 * unchanged. BridgeServices must be initialised before a report command runs, because the report
 * helpers call BridgeServices.get().
 */
package dev.synerio.content;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.synerio.api.AccountDiagnostics;
import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.EmcAccountId;
import dev.synerio.api.ItemFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Operator commands for inspecting and configuring the bridge.
 *
 * <p>EMC values and duplication paths are not reported here; the separate EMC Audit mod covers them.
 */
final class BridgeCommands {

    /** Level 2 is the standard "cheats allowed" operator level. */
    private static final int OPERATOR_LEVEL = 2;

    private BridgeCommands() {}

    /**
     * Builds the whole tree under one root whose requires predicate tests OPERATOR_LEVEL.
     * Brigadier checks a node's requirement before its children, so that single check covers every
     * subcommand.
     */
    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("synerio")
                .requires(source -> source.m_6761_(OPERATOR_LEVEL));

        // The status report always counts as a success and returns 1.
        root.then(Commands.m_82127_("status")
                .executes(context -> {
                    reportStatus(context.getSource());
                    return 1;
                }));

        // Offers two alternative arguments: a target entity argument resolved to a ServerPlayer,
        // or a raw UUID string, which names an account without needing a matching entity.
        root.then(Commands.m_82127_("account")
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .executes(context -> {
                            ServerPlayer target = EntityArgument.m_91474_(context, "target");
                            reportAccount(context.getSource(), EmcAccountId.of(target.m_20148_()));
                            return 1;
                        }))
                .then(Commands.m_82129_("uuid", StringArgumentType.string())
                        .executes(context -> {
                            String raw = StringArgumentType.getString(context, "uuid");
                            UUID parsed;
                            // A malformed UUID is reported to the source and the command returns
                            // 0, instead of letting IllegalArgumentException escape to the
                            // dispatcher.
                            try {
                                parsed = UUID.fromString(raw);
                            } catch (IllegalArgumentException failure) {
                                context.getSource().m_81352_(Component.m_237113_("Not a valid UUID: " + raw));
                                return 0;
                            }
                            reportAccount(context.getSource(), EmcAccountId.of(parsed));
                            return 1;
                        })));

        // The shape is filter <pos> followed by show, output all|<item>, or input <mode> [items].
        // In show, reading pos is not wrapped, so its CommandSyntaxException goes to the
        // dispatcher; the other branches catch it themselves. A bare input <mode> applies an empty
        // entry list, while adding items routes through setFilter.
        root.then(Commands.m_82127_("filter")
                .then(Commands.m_82129_("pos", BlockPosArgument.m_118239_())
                        .then(Commands.m_82127_("show")
                                .executes(context -> showFilters(
                                        context.getSource(), BlockPosArgument.m_118242_(context, "pos"))))
                        .then(Commands.m_82127_("output")
                                .then(Commands.m_82127_("all")
                                        .executes(context -> setOutputAll(context)))
                                .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82926_(
                                                BuiltInRegistries.f_257033_.m_6566_(), builder))
                                        .executes(context -> setOutputSingle(context))))
                        .then(Commands.m_82127_("input")
                                .then(Commands.m_82129_("mode", StringArgumentType.word())
                                        .executes(context -> applyFilter(context, true, List.of()))
                                        .then(Commands.m_82129_("items", StringArgumentType.greedyString())
                                                .executes(context -> setFilter(context, true)))))));

        dispatcher.register(root);
    }

    /**
     * Reports only the live slot view count; account-level detail is printed by reportAccount.
     */
    private static void reportStatus(CommandSourceStack source) {
        BridgeServices services = BridgeServices.get();
        send(source, "Universal EMC Bridge status");
        send(source, "  live slot views: " + services.slots().viewCount());
        send(source, "  EMC values and duplication paths are reported by the separate EMC Audit mod.");
    }

    /**
     * Prints one line per AccountDiagnostics field. The refusal is optional: an absent value
     * prints "none since the last success", and a present one prints its enum constant name.
     */
    private static void reportAccount(CommandSourceStack source, EmcAccountId account) {
        AccountDiagnostics diagnostics = BridgeServices.get().service().diagnostics(account);
        send(source, "Account " + account.shortForm());
        send(source, "  availability: " + diagnostics.availability());
        send(source, "  quarantined: " + diagnostics.quarantined());
        send(source, "  last successful operation tick: " + diagnostics.lastSuccessfulOperationTick());
        send(source, "  last refusal: " + diagnostics.refusal()
                .map(Enum::name)
                .orElse("none since the last success"));
        send(source, "  knowledge generation: " + diagnostics.knowledgeGeneration());
        send(source, "  price generation: " + diagnostics.priceGeneration());
    }

    /**
     * Returns null both when pos has no block entity and when the block entity there is another
     * type, so callers treat either case as "no interface".
     */
    private static EmcInterfaceBlockEntity interfaceAt(CommandSourceStack source, BlockPos pos) {
        return source.m_81372_().m_7702_(pos) instanceof EmcInterfaceBlockEntity blockEntity ? blockEntity : null;
    }

    /**
     * Read-only. Prints the interface mode and both filters, or returns 0 with an error when pos
     * holds no interface.
     */
    private static int showFilters(CommandSourceStack source, BlockPos pos) {
        EmcInterfaceBlockEntity blockEntity = interfaceAt(source, pos);
        if (blockEntity == null) {
            source.m_81352_(Component.m_237113_("No EMC interface at " + pos.m_123344_()));
            return 0;
        }
        send(source, "EMC interface at " + pos.m_123344_()
                + "  mode=" + blockEntity.mode().serialisedName());
        send(source, "  input:  " + describeFilter(blockEntity.inputFilter()));
        send(source, "  output: " + describeFilter(blockEntity.outputFilter()));
        return 1;
    }

    /**
     * Formats a filter as its mode followed by a bracketed list of its entries' item ids. An empty
     * entry list prints the mode and "(no entries)" instead of an empty bracket pair.
     */
    private static String describeFilter(ItemFilter filter) {
        if (filter.entries().isEmpty()) {
            return filter.mode() + " (no entries)";
        }
        return filter.mode() + " "
                + filter.entries().stream().map(entry -> entry.itemId()).toList();
    }

    private static int setOutputAll(CommandContext<CommandSourceStack> context) {
        return applyOutput(context, ItemFilter.ALLOW_ALL);
    }

    /**
     * The item argument is turned into a key through its namespace:path text, for example
     * minecraft:diamond, and becomes a single-entry output filter.
     */
    private static int setOutputSingle(CommandContext<CommandSourceStack> context) {
        return applyOutput(context, ItemFilter.single(
                BridgeItemKey.of(ResourceLocationArgument.m_107011_(context, "item").toString())));
    }

    /**
     * Replaces only the output filter, keeping the current input filter. When resolveTarget
     * returns null it has already told the source why, so this method just returns 0.
     */
    private static int applyOutput(CommandContext<CommandSourceStack> context, ItemFilter replacement) {
        CommandSourceStack source = context.getSource();
        EmcInterfaceBlockEntity blockEntity = resolveTarget(context);
        if (blockEntity == null) {
            return 0;
        }
        blockEntity.setFilters(blockEntity.inputFilter(), replacement);
        send(source, "output set to " + describeFilter(replacement));
        send(source, "Attached networks were told to rescan; the exposed slots have changed.");
        return 1;
    }

    /**
     * Turns both a failing pos argument and a missing interface into an error message and a null
     * result.
     */
    private static EmcInterfaceBlockEntity resolveTarget(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        BlockPos pos;
        try {
            pos = BlockPosArgument.m_118242_(context, "pos");
        } catch (CommandSyntaxException failure) {
            source.m_81352_(Component.m_237113_("That position is not loaded"));
            return null;
        }
        EmcInterfaceBlockEntity blockEntity = interfaceAt(source, pos);
        if (blockEntity == null) {
            source.m_81352_(Component.m_237113_("No EMC interface at " + pos.m_123344_()));
        }
        return blockEntity;
    }

    /**
     * Splits the greedy items text on runs of whitespace. A leading space yields an empty first
     * token, which isBlank drops, so "  a:b  c:d" gives two keys. Duplicates are passed on exactly
     * as typed.
     */
    private static int setFilter(CommandContext<CommandSourceStack> context, boolean input) {
        List<BridgeItemKey> items = new ArrayList<>();
        for (String id : StringArgumentType.getString(context, "items").split("\\s+")) {
            if (!id.isBlank()) {
                items.add(BridgeItemKey.of(id.trim()));
            }
        }
        return applyFilter(context, input, items);
    }

    /**
     * Checks run in the order position, block entity, mode, so a bad position is reported before a
     * bad mode, and nothing changes unless all three checks pass. The input flag selects which
     * filter is replaced; the other filter is read from the block entity and kept.
     */
    private static int applyFilter(CommandContext<CommandSourceStack> context, boolean input, List<BridgeItemKey> items) {
        CommandSourceStack source = context.getSource();
        BlockPos pos;
        try {
            pos = BlockPosArgument.m_118242_(context, "pos");
        } catch (CommandSyntaxException failure) {
            source.m_81352_(Component.m_237113_("That position is not loaded"));
            return 0;
        }
        EmcInterfaceBlockEntity blockEntity = interfaceAt(source, pos);
        if (blockEntity == null) {
            source.m_81352_(Component.m_237113_("No EMC interface at " + pos.m_123344_()));
            return 0;
        }
        ItemFilter.FilterMode mode;
        // Locale.ROOT makes the case mapping independent of the server locale, so lower-case input
        // such as "whitelist" becomes "WHITELIST" before valueOf. Any name that FilterMode does
        // not declare is rejected here.
        try {
            mode = ItemFilter.FilterMode.valueOf(
                    StringArgumentType.getString(context, "mode").toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException unknown) {
            source.m_81352_(Component.m_237113_("Mode must be one of ALL, WHITELIST, BLACKLIST"));
            return 0;
        }
        ItemFilter replacement = new ItemFilter(mode, items);
        blockEntity.setFilters(input ? replacement : blockEntity.inputFilter(),
                input ? blockEntity.outputFilter() : replacement);
        send(source, (input ? "input" : "output") + " filter set to " + describeFilter(replacement));
        // The rescan notice is sent only for output changes, matching applyOutput.
        if (!input) {
            send(source, "Attached networks were told to rescan; the exposed slots have changed.");
        }
        return 1;
    }

    /**
     * Carries every informational line as literal text built inside the supplier; errors use
     * m_81352_ instead.
     */
    private static void send(CommandSourceStack source, String message) {
        source.m_288197_(() -> Component.m_237113_(message), false);
    }
}
