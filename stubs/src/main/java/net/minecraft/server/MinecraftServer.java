// Stand-in for Minecraft's MinecraftServer: one world, its players, the tick count and the server thread.
package net.minecraft.server;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld = new ServerLevel(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread serverThread = Thread.currentThread();
    private final Consumer<String> console;
    private int tickCount;

    /** Runs on the thread that creates it, which becomes the server thread. */
    public MinecraftServer(Consumer<String> console) {
        this.console = console;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getTickCount */
    public int m_129921_() {
        return tickCount;
    }

    /** isSameThread */
    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /** Queues work for the server thread's next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One tick: the count goes up and the queued work runs. */
    public void tick() {
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    public void log(String line) {
        console.accept(line);
    }
}
