/*
 * Boots the mod once through ConsoleHost on a temporary world folder, takes the ProjectE item-key
 * codec from BridgeServices, and checks it in three directions: stack to key, key back to item
 * info or a stack, and key to max stack size. A key is the item id plus, when the stack carries
 * NBT, a patch written so that the same tag always yields the same key whatever the order of its
 * entries.
 */
package dev.synerio.projecte;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.synerio.api.BridgeItemKey;
import dev.synerio.content.BridgeServices;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleHost;

class ProjectEItemKeyCodecTest {

    @TempDir
    static Path world;
    static ProjectEItemKeyCodec codec;

    @BeforeAll
    static void loadMod() {
        new ConsoleHost(world);
        codec = (ProjectEItemKeyCodec) BridgeServices.get().codec();
    }

    private static ItemStack stack(String item, String snbt) throws Exception {
        // An id without a namespace, such as diamond, resolves in the minecraft namespace, and a
        // null snbt leaves the stack without a tag.
        ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(item)));
        stack.setTag(snbt == null ? null : TagParser.m_129359_(snbt));
        return stack;
    }

    @Test
    void keyIsTheItemIdPlusACanonicalPatchThatReadsBackToTheSameNbt() throws Exception {
        assertEquals(BridgeItemKey.of("minecraft:diamond"), codec.fromStack(stack("diamond", null)).orElseThrow());
        assertTrue(codec.fromStack(ItemStack.f_41583_).isEmpty());

        // The same NBT, its keys (also nested ones, and those inside list elements) added in another order.
        String snbt = "{Damage:4,display:{Name:'say \"hi\"',color:5s},Ench:[{id:\"sharp\",lvl:3b}],\"odd key\":1.5d}";
        String reordered = "{\"odd key\":1.5d,Ench:[{lvl:3b,id:\"sharp\"}],display:{color:5s,Name:'say \"hi\"'},Damage:4}";
        BridgeItemKey key = codec.fromStack(stack("diamond_sword", snbt)).orElseThrow();
        assertEquals(key, codec.fromStack(stack("diamond_sword", reordered)).orElseThrow());
        assertEquals("minecraft:diamond_sword", key.itemId());
        assertTrue(key.hasModifiedComponents());

        CompoundTag nbt = TagParser.m_129359_(snbt);
        // Round trip: the patch decodes to a tag equal to the parsed original, both in item info
        // and on a created stack, and that stack encodes back to the same key.
        assertEquals(nbt, codec.toItemInfo(key).orElseThrow().getNBT());
        ItemStack created = codec.createStack(key, 1);
        assertEquals(nbt, created.getTag());
        assertEquals(key, codec.fromStack(created).orElseThrow());
        assertEquals(12, codec.createStack(BridgeItemKey.of("minecraft:ender_pearl"), 12).m_41613_());
    }

    @Test
    void undecodableKeyGivesNoInfoAnEmptyStackAndNoStackSize() {
        // A patch cut short, a patch with an extra closing brace, an unknown item and an id that
        // is not a valid resource location.
        List<BridgeItemKey> undecodable = List.of(
                BridgeItemKey.of("minecraft:diamond", "{Damage:"),
                BridgeItemKey.of("minecraft:diamond", "{Damage:1}}"),
                BridgeItemKey.of("minecraft:no_such_item"),
                BridgeItemKey.of("Not An Id!"));
        for (BridgeItemKey key : undecodable) {
            assertTrue(codec.toItemInfo(key).isEmpty(), key::toString);
            assertTrue(codec.createStack(key, 3).m_41619_(), key::toString);
            // None of them throws: each yields no info, a createStack result for which m_41619_ is
            // true, and a size of 0.
            assertEquals(0, codec.maxStackSize(key), key::toString);
        }
    }

    @Test
    void maxStackSizeFollowsTheItem() {
        assertEquals(16, codec.maxStackSize(BridgeItemKey.of("minecraft:ender_pearl")));
        // The size comes from the item, so a sword with a damage patch still gives 1.
        assertEquals(1, codec.maxStackSize(BridgeItemKey.of("minecraft:diamond_sword", "{Damage:3}")));
        assertEquals(64, codec.maxStackSize(BridgeItemKey.of("minecraft:diamond")));
    }
}
