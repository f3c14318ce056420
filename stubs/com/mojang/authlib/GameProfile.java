// Stand-in for authlib's GameProfile, which no registry serves: a player's account.
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
