package br.com.lanromex.ui.mixin;

import br.com.lanromex.ui.RanksServer;

import com.mojang.authlib.GameProfile;

import java.net.SocketAddress;

import net.minecraft.network.chat.Component;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Quando o servidor está cheio, {@code PlayerList.canPlayerLogin} devolve uma
 *  mensagem de recusa. Se o jogador tem prioridade ({@link RanksServer#temPrioridade}),
 *  limpamos o retorno para que ele entre.
 */
@Mixin(PlayerList.class)
public abstract class FilaPrioridadeMixin {

    @Inject(method = "canPlayerLogin", at = @At("RETURN"), cancellable = true)
    private void rizomaui$fila(final SocketAddress endereco,
                               final GameProfile profile,
                               final CallbackInfoReturnable<Component> cir) {
        if (cir.getReturnValue() == null) return;

        PlayerList self = (PlayerList) (Object) this;
        if (self.getPlayerCount() < self.getMaxPlayers()) return;

        if (RanksServer.temPrioridade(profile.getId())) {
            cir.setReturnValue(null);
        }
    }
}
