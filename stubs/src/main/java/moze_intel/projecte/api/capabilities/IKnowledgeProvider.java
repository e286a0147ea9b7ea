// Stand-in for ProjectE's IKnowledgeProvider: a player's EMC and the items they know.
package moze_intel.projecte.api.capabilities;

import java.math.BigInteger;
import java.util.Set;

import moze_intel.projecte.api.ItemInfo;

import net.minecraft.server.level.ServerPlayer;

/**
 * Lacks ProjectE's removeKnowledge and clearKnowledge methods.
 */
public interface IKnowledgeProvider {
    BigInteger getEmc();

    void setEmc(BigInteger emc);

    boolean hasFullKnowledge();

    void setFullKnowledge(boolean fullKnowledge);

    boolean hasKnowledge(ItemInfo info);

    boolean addKnowledge(ItemInfo info);

    Set<ItemInfo> getKnowledge();

    void syncEmc(ServerPlayer player);

    void syncKnowledgeChange(ServerPlayer player, ItemInfo change, boolean learned);
}
