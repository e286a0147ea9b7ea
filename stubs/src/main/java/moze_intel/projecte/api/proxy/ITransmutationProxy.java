// Stand-in for ProjectE's ITransmutationProxy: every player's knowledge provider, kept after logout.
package moze_intel.projecte.api.proxy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import moze_intel.projecte.api.capabilities.IKnowledgeProvider;
import moze_intel.projecte.impl.KnowledgeProvider;

public interface ITransmutationProxy {
    StandIn INSTANCE = new StandIn();

    /** null for a player never seen. */
    IKnowledgeProvider getKnowledgeProviderFor(UUID playerUUID);

    final class StandIn implements ITransmutationProxy {
        private final Map<UUID, IKnowledgeProvider> providers = new HashMap<>();

        /** The player's provider, made on their first login. */
        public IKnowledgeProvider providerFor(UUID playerUUID) {
            return providers.computeIfAbsent(playerUUID, KnowledgeProvider::new);
        }

        public void clear() {
            providers.clear();
        }

        @Override
        public IKnowledgeProvider getKnowledgeProviderFor(UUID playerUUID) {
            return providers.get(playerUUID);
        }
    }
}
