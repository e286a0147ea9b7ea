// Stand-in for Forge's FMLClientSetupEvent: client setup; queued work runs after the event.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.Event;

public final class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    /** Runs the queued work, as the loader does on the main thread after the parallel phase. */
    public void runQueuedWork() {
        work.forEach(Runnable::run);
    }
}
