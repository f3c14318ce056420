// Stand-in for Fabric API's ServerMessageEvents, which no registry serves.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;

public final class ServerMessageEvents {
	public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>();

	public interface AllowChatMessage {
		/**
		 * Returning false drops the message.
		 */
		boolean allowChatMessage(String message, ServerPlayer sender, Object params);
	}
}
