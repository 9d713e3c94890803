package br.com.lanromex.ui.inv;

import com.tacz.guns.api.event.common.EntityHurtByGunEvent;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;

/**
 * Teto de dano por tiro do TACZ contra jogadores, em cima do multiplicador de tiro do
 * {@link VidaServer}. O teto vem de {@code tetoTiroCorpo/Cabeca} em vida.json; 0 desliga.
 *
 * <p>Mexe só no dano BASE do evento do TACZ. A classe só é registrada com o TACZ
 * carregado.</p>
 */
final class TetoTiro {
    private TetoTiro() {}

    static void register(IEventBus bus) {
        bus.addListener(TetoTiro::onTiro);
    }

    private static void onTiro(EntityHurtByGunEvent.Pre ev) {
        if (!VidaServer.ativo() || !ev.getLogicalSide().isServer()) return;
        if (!(ev.getHurtEntity() instanceof ServerPlayer)) return;
        boolean cabeca = ev.isHeadShot();
        float teto = cabeca ? VidaServer.tetoCabeca : VidaServer.tetoCorpo;
        // dano final = base × multiplicador de headshot × multTiro
        float mult = (cabeca ? ev.getHeadshotMultiplier() : 1F) * VidaServer.multTiro();
        // A cap of 0 or less turns the cap off. A multiplier of 0 or less is also skipped, so the
        // division below never divides by zero.
        if (teto <= 0 || mult <= 0) return;
        float danoFinal = ev.getBaseAmount() * mult;
        // Example: base 40, headshot ×2, multTiro 2.5 gives 200. With a cap of 95, the base
        // becomes 95 / 5 = 19.
        if (danoFinal > teto) // baixa a base só o suficiente para o dano final bater no teto
            ev.setBaseAmount(teto / mult);
    }
}
