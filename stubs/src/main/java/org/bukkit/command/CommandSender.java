// Stand-in for the Paper API: the console, or a player; what it receives is printed and kept.
package org.bukkit.command;

import java.util.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

public class CommandSender {

    private final String name;
    private final List<String> received = new ArrayList<>();

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String name) {
        // Grants every permission, even ones defaulting to false, which a server's op console
        // lacks.
        return true;
    }

    public void sendMessage(String message) {
        receive("[to " + name + "] " + message);
    }

    public void sendMessage(Component message) {
        sendMessage(PlainTextComponentSerializer.plainText().serialize(message));
    }

    public List<String> received() {
        return received;
    }

    protected void receive(String line) {
        received.add(line);
        System.out.println(line);
    }
}
