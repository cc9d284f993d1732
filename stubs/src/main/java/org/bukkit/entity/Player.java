// Stand-in for Paper's org.bukkit.entity.Player (see README: stubs/).
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

/** An online player. */
public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    @Override
    String getName();

    void setOp(boolean op);

    Spigot spigot();

    /** Chat component messages. */
    class Spigot {
        /**
         * Both methods throw here; Spigot sends them.
         */
        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException();
        }

        public void sendMessage(ChatMessageType type, BaseComponent... components) {
            throw new UnsupportedOperationException();
        }
    }
}
