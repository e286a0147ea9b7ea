package dev.synerio.projecte;

import dev.synerio.api.BridgeItemKey;
import dev.synerio.api.ItemKeyCodec;
import dev.synerio.core.BridgeLog;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.proxy.IEMCProxy;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Converts between {@code ItemStack}, ProjectE {@code ItemInfo} and
 * {@link BridgeItemKey}.
 *
 * <p>Keys are built from ProjectE's persistent info, so stacks that differ
 * only in non-persistent NBT share one key. Decoded keys are memoised
 * until {@link #invalidate()}.
 */
public final class ProjectEItemKeyCodec implements ItemKeyCodec {

    private final BridgeLog log;
    /**
     * Empty results are memoised too, so an undecodable key is not parsed again until
     * invalidate().
     */
    private final Map<BridgeItemKey, Optional<ItemInfo>> memo = new ConcurrentHashMap<>();

    public ProjectEItemKeyCodec(BridgeLog log) {
        this.log = Objects.requireNonNull(log);
    }

    @Override
    public Optional<BridgeItemKey> fromStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return Optional.empty();
        }
        return fromItemInfo(ItemInfo.fromStack(stack));
    }

    /**
     * Converts an {@code ItemInfo} into its canonical key, after applying
     * ProjectE's persistent-info normalization.
     */
    public Optional<BridgeItemKey> fromItemInfo(ItemInfo info) {
        if (info == null) {
            return Optional.empty();
        }
        // Normalizing before the key is built is what makes stacks differing only in
        // non-persistent NBT share one key.
        info = IEMCProxy.INSTANCE.getPersistentInfo(info);
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(info.getItem());
        if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) {
            return Optional.empty(); // unregistered item
        }
        CompoundTag nbt = info.getNBT();
        // A null compound and an empty one produce the same key with no patch text; resolve()
        // turns that back into null NBT.
        String patch = nbt == null || nbt.m_128456_() ? BridgeItemKey.NO_COMPONENTS : CanonicalNbt.toCanonicalString(nbt);
        return Optional.of(new BridgeItemKey(id.toString(), patch));
    }

    /**
     * Decodes a key into {@code ItemInfo}. Returns empty for a null key,
     * an unknown item id, or NBT that fails to parse.
     */
    public Optional<ItemInfo> toItemInfo(BridgeItemKey key) {
        // A null key is never memoised; every other key stays in the memo until invalidate().
        return key == null ? Optional.empty() : memo.computeIfAbsent(key, this::resolve);
    }

    private Optional<ItemInfo> resolve(BridgeItemKey key) {
        ResourceLocation id = ResourceLocation.m_135820_(key.itemId());
        if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) {
            return Optional.empty();
        }
        try {
            CompoundTag nbt = key.componentsPatch().isEmpty()
                    ? null : TagParser.m_129359_(key.componentsPatch());
            return Optional.of(ItemInfo.fromItem(BuiltInRegistries.f_257033_.m_7745_(id), nbt));
        } catch (Exception malformed) {
            log.debug("Unparseable NBT in an item key");
            return Optional.empty();
        }
    }

    /** Clears the memoised key decodings. */
    public void invalidate() {
        memo.clear();
    }

    /** Creates a stack of {@code count} items, or the empty stack if the key cannot be decoded. */
    @Override
    public ItemStack createStack(BridgeItemKey key, int count) {
        // A non-positive count returns without decoding the key.
        if (count <= 0) {
            return ItemStack.f_41583_;
        }
        // The count is applied only when the key decoded to a real stack; the fallback returned
        // for undecodable keys is never modified.
        ItemStack stack = toItemInfo(key).map(ItemInfo::createStack).orElse(ItemStack.f_41583_);
        if (!stack.m_41619_()) {
            stack.m_41764_(count);
        }
        return stack;
    }

    @Override
    public int maxStackSize(BridgeItemKey key) {
        // A one-item stack is built only to read its limit.
        ItemStack stack = createStack(key, 1);
        // An undecodable key yields an empty stack and a max stack size of 0.
        return stack.m_41619_() ? 0 : stack.m_41741_();
    }
}
