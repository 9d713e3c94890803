package br.com.lanromex.ui.companheiro;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Efeitos de cliente da nave: o som da passagem, preso à entidade por
 * {@code EntityBoundSoundInstance}, e as partículas dos jatos e do feixe.
 */
final class NaveCliente {
    /** Som da passagem da nave. */
    private static final SoundEvent SOM = SoundEvent.createVariableRangeEvent(
            ResourceLocation.fromNamespaceAndPath("rizomaui", "nave.passagem"));

    private NaveCliente() {}

    /** Toca o som da passagem preso à nave. */
    static void som(NaveEntity nave) {
        Minecraft.getInstance().getSoundManager().play(new EntityBoundSoundInstance(
                SOM, SoundSource.AMBIENT, 1.0F, 1.0F, nave, nave.getRandom().nextLong()));
    }

    /** Jatos traseiros: chama comum no modelo padrão, chama de alma nos cascos custom; ejeção fraca na estacionária. */
    static void propulsao(NaveEntity nave) {
        Level level = nave.level();
        double yaw = Math.toRadians(nave.getYRot());
        double pitch = Math.toRadians(nave.empinoC);
        // Same nose vector as NaveEntity.direcao, but built from the smoothed empinoC so the jets
        // follow the drawn model. Yaw 0 points to +Z.
        Vec3 fwd = new Vec3(-Math.sin(yaw) * Math.cos(pitch), Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        // Horizontal unit vector to the nose's left, ignoring pitch and roll. Yaw 0 gives (-1, 0,
        // 0).
        Vec3 left = new Vec3(-Math.cos(yaw), 0.0, -Math.sin(yaw));
        // Only modelo ≤ 0 counts as the smaller default hull here, so its nozzles and wingtips sit
        // closer in.
        boolean ghost = nave.modelo() <= 0; // modelo padrão, menor que os cascos custom
        double back = ghost ? 6.5 : 9.5;
        double wing = ghost ? 2.2 : 3.0;
        Vec3 tras = nave.position().add(0.0, 1.6, 0.0).subtract(fwd.scale(back));
        SimpleParticleType jato = ghost ? ParticleTypes.FLAME : ParticleTypes.SOUL_FIRE_FLAME;
        var rnd = nave.getRandom();
        boolean pouso = nave.fase() == 1;
        // side takes only -1 and 1, giving one nozzle and one wingtip on each side.
        for (int side = -1; side <= 1; side += 2) {
            Vec3 cano = tras.add(left.scale(side * wing));
            Vec3 ejeta = fwd.scale(pouso ? -0.05 : -0.35); // na estacionária a ejeção é fraca
            for (int i = 0; i < 6; i++) {
                // The true flag asks the particle engine to ignore its range limit, since the ship
                // is seen from far away.
                level.addAlwaysVisibleParticle(jato, true,
                        cano.x + rnd.nextGaussian() * 0.25, cano.y + rnd.nextGaussian() * 0.25,
                        cano.z + rnd.nextGaussian() * 0.25,
                        ejeta.x + rnd.nextGaussian() * 0.03, ejeta.y + rnd.nextGaussian() * 0.03,
                        ejeta.z + rnd.nextGaussian() * 0.03);
            }
            // fumaça grossa saindo de cada cano
            for (int i = 0; i < 2; i++) {
                level.addAlwaysVisibleParticle(ParticleTypes.LARGE_SMOKE, true,
                        cano.x + rnd.nextGaussian() * 0.4, cano.y + rnd.nextGaussian() * 0.4,
                        cano.z + rnd.nextGaussian() * 0.4,
                        ejeta.x * 0.4, ejeta.y * 0.4 + 0.02, ejeta.z * 0.4);
            }
            // Runs every other tick, so the cozy smoke is half as dense as the other puffs.
            if (nave.tickCount % 2 == 0) {
                level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, true,
                        cano.x, cano.y, cano.z, 0.0, 0.01, 0.0);
            }
            // nuvem na ponta de cada asa
            Vec3 asa = nave.position().add(0.0, 1.4, 0.0)
                    .add(left.scale(side * (ghost ? 7.5 : 10.5)));
            level.addAlwaysVisibleParticle(ParticleTypes.CLOUD, true,
                    asa.x, asa.y, asa.z, 0.0, 0.0, 0.0);
        }
        if (pouso) { // poeira levantada embaixo na estacionária
            for (int i = 0; i < 4; i++) {
                // Dust is scattered over an 8 by 8 block square centred on the ship and turned
                // with its heading.
                Vec3 poeira = nave.position()
                        .add(left.scale((rnd.nextDouble() - 0.5) * 8.0))
                        .add(fwd.scale((rnd.nextDouble() - 0.5) * 8.0));
                level.addAlwaysVisibleParticle(ParticleTypes.CLOUD, true,
                        poeira.x, poeira.y - 0.5, poeira.z, 0.0, -0.35, 0.0);
            }
        }
    }

    /** Feixe da estacionária: partículas sobem do alvo até a nave, com um anel de faíscas em volta. */
    static void feixe(NaveEntity nave) {
        int id = nave.alvoFeixe();
        // A negative id means no target. An id whose entity isn't loaded on this client gives null
        // and also stops here.
        if (id < 0 || !((Object) nave.level().getEntity(id) instanceof Entity alvo)) return;
        Level level = nave.level();
        var rnd = nave.getRandom();
        Vec3 boca = nave.position().add(0.0, 0.6, 0.0);
        Vec3 base = alvo.position();
        Vec3 eixo = boca.subtract(base);
        // afunila: mais largo no chão, mais estreito ao subir
        for (int i = 0; i < 4; i++) {
            // f stays below 0.6, so particles fill only the lower 60% of the gap. The radius is
            // 2.4 at f 0 and 1.68 at f 0.6.
            double f = rnd.nextDouble() * 0.6; // fração da altura entre o alvo e a nave
            double raio = 2.4 * (1 - f) + 1.2 * f; // o raio diminui ao subir
            double ang = rnd.nextDouble() * Math.PI * 2;
            // The square root spreads points evenly over the disc instead of bunching them at the
            // centre.
            double rr = raio * Math.sqrt(rnd.nextDouble());
            Vec3 ponto = base.add(eixo.scale(f))
                    .add(Math.cos(ang) * rr, 0.0, Math.sin(ang) * rr);
            // velocidade rumo à nave
            Vec3 fluxo = eixo.normalize().scale(0.25 + rnd.nextDouble() * 0.2);
            level.addAlwaysVisibleParticle(i == 0 ? ParticleTypes.GLOW : ParticleTypes.END_ROD,
                    true, ponto.x, ponto.y, ponto.z, fluxo.x, fluxo.y, fluxo.z);
        }
        if (nave.tickCount % 3 == 0) { // anel de faíscas aos pés do alvo
            for (int i = 0; i < 10; i++) {
                // The ring turns 0.1 rad per tick. Because it is drawn every third tick, it shifts
                // 0.3 rad between draws, about half the 0.63 rad spacing of its ten sparks.
                double ang = Math.PI * 2 * i / 10 + nave.tickCount * 0.1;
                level.addAlwaysVisibleParticle(ParticleTypes.ELECTRIC_SPARK, true,
                        base.x + Math.cos(ang) * 1.6, base.y + 0.1, base.z + Math.sin(ang) * 1.6,
                        0.0, 0.12, 0.0);
            }
        }
    }
}
