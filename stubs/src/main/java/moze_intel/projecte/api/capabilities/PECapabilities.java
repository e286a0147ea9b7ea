// Stand-in for ProjectE's PECapabilities.
package moze_intel.projecte.api.capabilities;

import net.minecraftforge.common.capabilities.Capability;

public final class PECapabilities {
    /**
     * Built from a name here, not through Forge's CapabilityManager.
     */
    public static final Capability<IKnowledgeProvider> KNOWLEDGE_CAPABILITY = new Capability<>("projecte:knowledge");

    private PECapabilities() {}
}
