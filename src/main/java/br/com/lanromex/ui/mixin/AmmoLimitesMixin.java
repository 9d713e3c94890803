package br.com.lanromex.ui.mixin;

import br.com.lanromex.ui.AmmoRank;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Substitui o retorno de {@code limits(String)} do LanromexAmmoServer pelo limite
 *  que {@link AmmoRank#limites} devolver. Se ele devolver null, o método original segue.
 */
@Pseudo
@Mixin(targets = "br.com.lanromex.ammo.LanromexAmmoServer", remap = false)
public abstract class AmmoLimitesMixin {

    @Inject(method = "limits",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void rizomaui$limitesRank(final String nome,
                                             final CallbackInfoReturnable<Object> cir) {
        // This runs at HEAD, so setting a return value cancels the call and the original body
        // never runs.
        Object limite = AmmoRank.limites(nome);
        if (limite != null) cir.setReturnValue(limite);
    }
}
