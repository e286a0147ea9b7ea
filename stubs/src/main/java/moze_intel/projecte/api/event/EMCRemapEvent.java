// Stand-in for ProjectE's EMCRemapEvent: EMC values changed.
package moze_intel.projecte.api.event;

import net.minecraftforge.eventbus.api.Event;

public class EMCRemapEvent extends Event {
}
