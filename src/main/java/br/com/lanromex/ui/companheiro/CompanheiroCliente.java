/*
 * Occasionally spawns one particle near a visible companion, about once per 45 calls, chosen by
 * companion type and drifting slowly upward.
 */
package br.com.lanromex.ui.companheiro;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

final class CompanheiroCliente {
    private CompanheiroCliente() {}

    static void particulas(CompanheiroEntity p) {
        if (p.isInvisible() || p.getRandom().nextInt(45) != 0) {
            return;
        }
        RandomSource r = p.getRandom();
        // Any type outside 0 to 2 uses END_ROD, and type 3 rises at half the usual speed.
        SimpleParticleType tipo = switch (p.tipo()) {
            case 0 -> ParticleTypes.SMALL_FLAME;
            case 1 -> ParticleTypes.SMOKE;
            case 2 -> ParticleTypes.HAPPY_VILLAGER;
            default -> ParticleTypes.END_ROD;
        };
        p.level().addParticle(tipo,
                p.getX() + r.nextGaussian() * 0.15,
                p.getY() + 0.2 + r.nextGaussian() * 0.1,
                p.getZ() + r.nextGaussian() * 0.15,
                0, p.tipo() == 3 ? 0.01 : 0.02, 0);
    }
}
