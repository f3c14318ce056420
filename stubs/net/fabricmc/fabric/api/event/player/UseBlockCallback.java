// Stand-in for Fabric API's UseBlockCallback, which no registry serves: the first result that is not PASS decides, and FAIL cancels.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;

public interface UseBlockCallback {
	Event<UseBlockCallback> EVENT = new Event<>();

	InteractionResult interact(Player player, Object level, Object hand, Object hitResult);
}
