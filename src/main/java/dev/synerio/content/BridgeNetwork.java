/*
 * Creates a single configuration channel and registers ConfigureInterfacePayload on it as a
 * client-to-server message with id 0.
 */
package dev.synerio.content;

import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** Channel registration for the interface configuration packets. */
public final class BridgeNetwork {

    private static final String VERSION = "1";
    /**
     * The client and server predicates both accept only VERSION exactly, so any other version
     * string is refused.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            BridgeConstants.id("configure"),
            () -> VERSION, VERSION::equals, VERSION::equals);

    private BridgeNetwork() {}

    public static void register() {
        // Decoding and handling run on the network thread, which is why the handler queues its
        // work.
        CHANNEL.messageBuilder(ConfigureInterfacePayload.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ConfigureInterfacePayload::encode)
                .decoder(ConfigureInterfacePayload::decode)
                .consumerNetworkThread(ConfigureInterfacePayload::handle)
                .add();
    }

    public static void sendToServer(ConfigureInterfacePayload packet) {
        CHANNEL.sendToServer(packet);
    }
}
