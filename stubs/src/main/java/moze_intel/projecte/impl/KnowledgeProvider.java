// Stand-in for ProjectE's knowledge implementation: posts PlayerKnowledgeChangeEvent on every change.
package moze_intel.projecte.impl;

import java.math.BigInteger;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import moze_intel.projecte.api.ItemInfo;
import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.api.event.PlayerKnowledgeChangeEvent;
import moze_intel.projecte.api.proxy.IEMCProxy;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

public final class KnowledgeProvider implements IKnowledgeProvider {
    private final UUID player;
    private final Set<ItemInfo> knowledge = new LinkedHashSet<>();
    private BigInteger emc = BigInteger.ZERO;
    private boolean fullKnowledge;

    public KnowledgeProvider(UUID player) {
        this.player = player;
    }

    @Override
    public BigInteger getEmc() {
        return emc;
    }

    @Override
    public void setEmc(BigInteger emc) {
        this.emc = emc;
    }

    @Override
    public boolean hasFullKnowledge() {
        return fullKnowledge;
    }

    @Override
    public void setFullKnowledge(boolean fullKnowledge) {
        if (this.fullKnowledge != fullKnowledge) {
            this.fullKnowledge = fullKnowledge;
            MinecraftForge.EVENT_BUS.post(new PlayerKnowledgeChangeEvent(player));
        }
    }

    @Override
    public boolean hasKnowledge(ItemInfo info) {
        return fullKnowledge || knowledge.contains(info);
    }

    @Override
    public boolean addKnowledge(ItemInfo info) {
        boolean added = !fullKnowledge && knowledge.add(info);
        if (added) {
            MinecraftForge.EVENT_BUS.post(new PlayerKnowledgeChangeEvent(player));
        }
        return added;
    }

    /** With full knowledge, every item that has an EMC value as well. */
    @Override
    public Set<ItemInfo> getKnowledge() {
        if (!fullKnowledge) {
            return Collections.unmodifiableSet(knowledge);
        }
        Set<ItemInfo> all = new LinkedHashSet<>(knowledge);
        for (ResourceLocation id : IEMCProxy.INSTANCE.valuedItems()) {
            all.add(ItemInfo.fromItem(BuiltInRegistries.f_257033_.m_7745_(id)));
        }
        return all;
    }

    /** The host's client reads the provider itself, so there is nothing to send. */
    @Override
    public void syncEmc(ServerPlayer player) {
    }

    /**
     * Sends nothing here, while ProjectE sends the change to the player's client.
     */
    @Override
    public void syncKnowledgeChange(ServerPlayer player, ItemInfo change, boolean learned) {
    }
}
