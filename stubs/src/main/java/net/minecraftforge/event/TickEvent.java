// Stand-in for Forge's TickEvent: the start and end of a tick, here of a rendered frame.
package net.minecraftforge.event;

public class TickEvent {
    public final Phase phase;

    protected TickEvent(Phase phase) {
        this.phase = phase;
    }

    public enum Phase { START, END }

    public static class RenderTickEvent extends TickEvent {
        public RenderTickEvent(Phase phase) {
            super(phase);
        }
    }
}
