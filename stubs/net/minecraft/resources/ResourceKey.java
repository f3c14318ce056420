// Stand-in for Minecraft's ResourceKey, which no registry serves: a dimension's name, such as minecraft:overworld.
package net.minecraft.resources;

public record ResourceKey(String identifier) {
}
