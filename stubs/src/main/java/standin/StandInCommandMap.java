// Stand-in for a Paper server (stubs/): loads Authen as Paper does so that its jobs can be run here.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.kyori.adventure.text.Component;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

public final class StandInCommandMap implements CommandMap {

    private final Map<String, Command> known = new TreeMap<>();

    @Override
    public boolean register(String fallbackPrefix, Command command) {
        List<String> labels = new ArrayList<>(command.getAliases());
        labels.add(0, command.getName());
        for (String label : labels) {
            String key = label.toLowerCase(Locale.ROOT);
            known.put(key, command);
            known.put(fallbackPrefix + ":" + key, command);
        }
        return true;
    }

    /** Runs the command named by the line's first word, in any case, with the rest as args. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        Command command = find(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command: " + words[0]));
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        Command command = find(words[0]);
        return command == null ? List.of() : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private Command find(String label) {
        return known.get(label.toLowerCase(Locale.ROOT));
    }

    /** Every label that the sender may use: a command with a permission only for who has it. */
    List<String> labels(CommandSender sender) {
        List<String> labels = new ArrayList<>();
        known.forEach((label, command) -> {
            if (command.getPermission() == null || sender.hasPermission(command.getPermission())) {
                labels.add(label);
            }
        });
        return labels;
    }
}
