// Stand-in for Minecraft's MobEffectInstance, which no registry serves: an effect with the ticks it has left.
package net.minecraft.world.effect;

public record MobEffectInstance(String effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
}
