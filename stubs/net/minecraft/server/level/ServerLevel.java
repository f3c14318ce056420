// Stand-in for Minecraft's ServerLevel, which no registry serves: a dimension, known by its name.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;

public record ServerLevel(ResourceKey dimension) {
}
