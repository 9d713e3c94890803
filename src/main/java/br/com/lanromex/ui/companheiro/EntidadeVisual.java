package br.com.lanromex.ui.companheiro;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Base para entidades decorativas do mundo: sem física, sem pegar/empurrar, imortais, e movimento suavizado entre pacotes de rede. */
abstract class EntidadeVisual extends Entity {

    /**
     * Interpolation ticks left; 0 means the entity is at rest.
     */
    private int passos;
    private double alvoX, alvoY, alvoZ;
    private float alvoYaw;

    EntidadeVisual(EntityType<?> tipo, Level level) {
        super(tipo, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean hurt(DamageSource e, float a) { return false; }
    /**
     * Companions and ships are also cancelled on load in CompanheiroServer.onEntrar.
     */
    @Override public boolean shouldBeSaved() { return false; } // nunca persiste
    @Override protected void readAdditionalSaveData(CompoundTag tag) {}
    @Override protected void addAdditionalSaveData(CompoundTag tag) {}

    /** Chegada de novo pacote: guarda o alvo e em quantos ticks chegar até ele. */
    @Override
    public void lerpTo(double x, double y, double z, float yaw, float pitch, int inc) {
        alvoX = x; alvoY = y; alvoZ = z; alvoYaw = yaw;
        // At least one step, so inc 0 snaps to the target on the next tick.
        passos = Math.max(1, inc);
    }

    /** Cada tick: anda uma fração do caminho até o alvo. */
    protected void suavizar() {
        if (passos <= 0) return;
        // With 3 steps left it moves 1/3, then 1/2, then the rest, ending exactly on the target.
        double f = 1.0 / passos;
        setPos(getX() + (alvoX - getX()) * f, getY() + (alvoY - getY()) * f, getZ() + (alvoZ - getZ()) * f);
        // Shortest turn: from 350° to 10° it turns +20°, not -340°. Pitch is ignored.
        float dyaw = Mth.wrapDegrees(alvoYaw - getYRot());
        setYRot(getYRot() + dyaw * (float) f);
        passos--;
    }
}
