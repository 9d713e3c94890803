package br.com.lanromex.ui.mixin;

import br.com.lanromex.ui.ChatEscopo;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Filtra a lista devolvida por {@code resolveRecipients(sender, tipo)} do ChatService
 *  através de {@link ChatEscopo#filtrar}. Se o filtro devolver null, a lista original fica.
 */
@Pseudo
@Mixin(targets = "com.rvt.bfcrmod.chat.ChatService", remap = false)
public abstract class DarkChatDestinoMixin {

    @Inject(method = "resolveRecipients",
            at = @At("RETURN"), cancellable = true, remap = false)
    private void rizomaui$destinos(
            final ServerPlayer sender,
            @Coerce final Object tipo,
            final CallbackInfoReturnable<List<ServerPlayer>> cir) {
        // A non-null result always wins, even an empty list, which leaves the message with no
        // recipients.
        List<ServerPlayer> filtrada = ChatEscopo.filtrar(sender, tipo, cir.getReturnValue());
        if (filtrada != null) cir.setReturnValue(filtrada);
    }
}
