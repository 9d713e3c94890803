/*
 * Makes the client draw a glow outline around any entity that DeathOverlay.marcado reports, by
 * forcing shouldEntityAppearGlowing to return true at its head; unmarked entities fall through to
 * the vanilla check.
 */
package br.com.lanromex.ui.mixin;

import br.com.lanromex.ui.client.DeathOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
public abstract class MorteGlowMixin {

    @Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true)
    private void rizomaui$assassino(final Entity entity, final CallbackInfoReturnable<Boolean> cir) {
        if (DeathOverlay.marcado(entity)) cir.setReturnValue(true);
    }
}
