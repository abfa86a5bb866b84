// Stand-in for a Paper server (stubs/): loads Authen as Paper does so that its jobs can be run here.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Starts the stand-in server with the plug-in's data in plugins/Authen and reads one action a
 * line from standard input; see the README for the actions.
 */
public final class Console {

    /**
     * Reads one action a line until input ends or a line says stop, echoes each, and hands it to
     * run; an exception from an action prints ? with its message and the loop goes on.
     */
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %5$s%n");
        StandInServer server = new StandInServer(new File("plugins/Authen"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("> " + line.strip());
            try {
                run(server, line.strip());
            } catch (Exception e) {
                System.out.println("? " + e.getMessage());
            }
        }
        server.stop();
    }

    private static void run(StandInServer server, String line) throws Exception {
        String[] words = line.split(" +", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "join" -> {
                String[] join = rest.split(" +");
                server.join(join[0], join.length > 1 ? join[1] : "127.0.0.1");
            }
            case "quit" -> server.quit(player(server, rest));
            case "console" -> server.commandMap.dispatch(server.console, rest);
            case "wait" -> server.scheduler.advance(Long.parseLong(rest) * 20);
            case "reload" -> server.reload();
            case "tab" -> {
                String[] tab = rest.split(" +", 2);
                if (tab.length < 2 || !tab[1].startsWith("/")) {
                    throw new IllegalArgumentException("Use: tab <name|console> /<command> [args]");
                }
                var sender = tab[0].equals("console") ? server.console : player(server, tab[0]);
                System.out.println("suggestions: " + server.commandMap.tabComplete(sender, tab[1].substring(1)));
            }
            default -> {
                StandInPlayer player = player(server, words[0]);
                if (rest.startsWith("/")) {
                    server.command(player, rest.substring(1));
                } else if (rest.startsWith("chat ")) {
                    server.chat(player, rest.substring(5));
                } else if (rest.startsWith("do ")) {
                    Event event = server.act(player, rest.substring(3).strip());
                    System.out.println(player.getName() + " " + rest + ": " + (event instanceof PlayerMoveEvent
                            ? "now at " + player.getLocation()
                            : event instanceof PlayerExpChangeEvent exp ? exp.getAmount() + " exp gained"
                            : event.isCancelled() ? "cancelled" : "allowed"));
                } else {
                    throw new IllegalArgumentException("Use: " + words[0] + " /<command> | chat <text> | do <action>");
                }
            }
        }
    }

    private static StandInPlayer player(StandInServer server, String name) {
        StandInPlayer player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("No player online named " + name);
        }
        return player;
    }
}
