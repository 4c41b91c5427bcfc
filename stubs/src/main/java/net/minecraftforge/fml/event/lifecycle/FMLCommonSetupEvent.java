// Stand-in for Forge's FMLCommonSetupEvent: work enqueued here runs after the event, on the main thread.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

public class FMLCommonSetupEvent {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable runnable) {
        work.add(runnable);
    }

    /** Run by the loader once every listener has had the event. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
    }
}
