package br.com.lanromex.ui.inv;

import com.tacz.guns.api.event.common.GunFireEvent;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.fml.LogicalSide;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Ponte com o TaCZ: cada disparo no servidor vira caos no CaosServer, com o
 * modo de tiro (AUTO ou não) lido do CustomData da arma.
 */
public final class CaosTacz {

    private CaosTacz() {}

    public static void register() {
        NeoForge.EVENT_BUS.addListener((GunFireEvent e) -> {
            // This counts only server-side fires, so a shot is never counted twice.
            if (e.getLogicalSide() != LogicalSide.SERVER) return;
            if (!(e.getShooter() instanceof ServerPlayer p)) return;
            CustomData cd = e.getGunItemStack().get(DataComponents.CUSTOM_DATA);
            // A missing data component or mode key counts as non-automatic.
            CaosServer.tiro(p, cd != null && "AUTO".equals(cd.copyTag().getString("GunFireMode")));
        });
    }
}
