// Stand-in for the Paper server API (stubs/): only what Authen and the stand-in server call.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {

    InetSocketAddress getAddress();

    boolean isOnline();

    void kick(Component message);

    void updateCommands();
}
