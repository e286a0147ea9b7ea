// Stand-in for ProjectE's IEMCProxy: EMC values, set by the host per item id.
package moze_intel.projecte.api.proxy;

import java.util.HashMap;
import java.util.Map;

import moze_intel.projecte.api.ItemInfo;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface IEMCProxy {
    StandIn INSTANCE = new StandIn();

    long getValue(ItemInfo info);

    long getSellValue(ItemInfo info);

    ItemInfo getPersistentInfo(ItemInfo info);

    final class StandIn implements IEMCProxy {
        private final Map<ResourceLocation, Long> values = new HashMap<>();

        /** Sets an item's value; 0 removes it. */
        public void setValue(ResourceLocation item, long value) {
            if (value > 0) {
                values.put(item, value);
            } else {
                values.remove(item);
            }
        }

        public void clear() {
            values.clear();
        }

        /** The items that have a value. */
        public java.util.Set<ResourceLocation> valuedItems() {
            return java.util.Collections.unmodifiableSet(values.keySet());
        }

        @Override
        public long getValue(ItemInfo info) {
            return values.getOrDefault(BuiltInRegistries.f_257033_.m_7981_(info.getItem()), 0L);
        }

        /** Sell value equals value here. */
        @Override
        public long getSellValue(ItemInfo info) {
            return getValue(info);
        }

        /** Every NBT counts as persistent here. */
        @Override
        public ItemInfo getPersistentInfo(ItemInfo info) {
            return info;
        }
    }
}
