package br.com.lanromex.ui.mixin;

import br.com.lanromex.ui.client.DeathOverlay;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Faz as entidades marcadas pelo {@link DeathOverlay} usarem vermelho como
 *  cor de time, que é a cor do contorno de brilho.
 */
@Mixin(Entity.class)
public abstract class MorteCorMixin {

    @Inject(method = "getTeamColor", at = @At("HEAD"), cancellable = true)
    private void rizomaui$vermelho(final CallbackInfoReturnable<Integer> cir) {
        if (DeathOverlay.marcado((Entity) (Object) this)) {
            // This is plain 24-bit RGB. It is returned before any team lookup, so a marked entity
            // is red even inside a team of another colour.
            cir.setReturnValue(0xFF2B2B);
        }
    }
}
