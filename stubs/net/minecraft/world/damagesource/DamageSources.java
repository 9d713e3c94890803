// Stand-in for Minecraft's DamageSources: factory of damage sources over the damage type registry.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;

/**
 * Builds each damage source from the registered damage type holder for its key.
 */
public class DamageSources {
    private final Registry<DamageType> types;

    @SuppressWarnings("unchecked")
    public DamageSources() {
        this.types = (Registry<DamageType>) BuiltInRegistries.REGISTRY.get(Registries.DAMAGE_TYPE.location());
    }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(types.getHolderOrThrow(key)); }
    public DamageSource source(ResourceKey<DamageType> key, Entity entity) { return new DamageSource(types.getHolderOrThrow(key), entity); }
    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(types.getHolderOrThrow(key), direct, causing); }

    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource magic() { return source(DamageTypes.MAGIC); }
    public DamageSource wither() { return source(DamageTypes.WITHER); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }
    public DamageSource dryOut() { return source(DamageTypes.DRY_OUT); }
    public DamageSource drown() { return source(DamageTypes.DROWN); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob); }
    public DamageSource explosion(Explosion explosion) {
        Entity by = explosion == null ? null : explosion.getDirectSourceEntity();
        // The direct entity also serves as the causing entity here; Minecraft takes the causing
        // one from the explosion's indirect source entity.
        return source(by instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, by, by);
    }
}
