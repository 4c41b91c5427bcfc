// Stand-in for Minecraft's CommandSourceStack: the local player, who sees each message as a chat line.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CommandSourceStack {
    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        System.out.println(message.get().getString());
    }
}
