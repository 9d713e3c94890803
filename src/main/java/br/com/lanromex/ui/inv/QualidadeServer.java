/*
 * Every 40 ticks per server player, scans the vanilla inventory and the stacks from InvServer.res
 * and gives single-unit TACZ guns and rizomamc: items without quality a Common quality. The
 * quality comes from LanromexLootServer.applyLanromexQuality, called by reflection with a
 * LootEntry built by hand; preparar resolves these handles once and keeps them in static fields.
 * qualificar turns the whole scan off through falhou on any failure, while requalificar works on a
 * copy, only logs, and copies the result back on success. Both count as done only when the custom
 * data then holds LanromexQuality.
 */
package br.com.lanromex.ui.inv;

import br.com.lanromex.ui.BancadaServer;

import com.mojang.logging.LogUtils;
import com.tacz.guns.api.item.IGun;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

/**
 * Dá qualidade Comum às armas do TACZ e aos itens rizomamc: de unidade
 * única que estão no inventário sem qualidade.
 *
 * <p>Chama LanromexLootServer.applyLanromexQuality por reflexão. Se a reflexão
 * falhar, avisa UMA vez e desliga.
 */
public final class QualidadeServer {

    private QualidadeServer() {}

    private static final Logger LOG = LogUtils.getLogger();
    private static final String LOOT = "br.com.lanromex.loot.LanromexLootServer";
    /**
     * Set only by qualificar when the reflective call fails; nothing here clears it, so the scan
     * stays off from then on.
     */
    private static boolean falhou;
    private static Method aplicar;
    private static Constructor<?> novaEntrada;
    /**
     * Fields of the LootEntry that both qualificar and requalificar fill before the call.
     */
    private static Field fItem, fGun, fRaridade, fCategoria, fInstancia, fQualidade;

    public static void register(IEventBus bus) {
        bus.addListener(QualidadeServer::onTick);
    }

    /** A cada 40 ticks varre os inventários do jogador. */
    private static void onTick(PlayerTickEvent.Post e) {
        if (!InvServer.ativo || falhou) return;
        if (!(e.getEntity() instanceof ServerPlayer p)) return;
        // Runs once every 40 ticks per player, at tickCount 13, 53, 93 and so on.
        if (p.tickCount % 40 != 13) return;
        if (DevServer.dev(p)) return; // jogador em modo dev fica de fora

        Inventory inv = p.getInventory();
        // qualificar changes each stack in place through the reflective call.
        for (NonNullList<ItemStack> lista : List.of(inv.items, inv.armor, inv.offhand)) {
            for (ItemStack stack : lista) qualificar(stack);
        }
        // itens guardados no nosso inventário: salva se algum mudou
        boolean mudou = false;
        // The non-short-circuit |= still calls qualificar on every stored stack after the first
        // change.
        for (ItemStack res : InvServer.res(p)) mudou |= qualificar(res);
        // The stored inventory is saved only when at least one stack gained quality.
        if (mudou) InvServer.save(p);
    }

    /** Resolve o método, o construtor e os campos do LanromexLoot por reflexão. */
    private static boolean preparar() throws Exception {
        // Once aplicar is set, later calls return at once without repeating the lookups.
        if (aplicar != null) return true;
        Class<?> cls = Class.forName(LOOT);
        Class<?> entrada = Class.forName(LOOT + "$LootEntry");
        aplicar = cls.getDeclaredMethod("applyLanromexQuality", ItemStack.class, entrada);
        aplicar.setAccessible(true);
        novaEntrada = entrada.getDeclaredConstructor();
        novaEntrada.setAccessible(true);
        fItem = campo(entrada, "item");
        fGun = campo(entrada, "gunId");
        fRaridade = campo(entrada, "rarity");
        fCategoria = campo(entrada, "category");
        fInstancia = campo(entrada, "lootInstanceId");
        fQualidade = campo(entrada, "qualityEnabled");
        return true;
    }

    private static Field campo(Class<?> c, String n) throws Exception {
        Field f = c.getDeclaredField(n);
        f.setAccessible(true);
        return f;
    }

    /**
     * Regenera a qualidade de um item em outra raridade: limpa a qualidade
     * velha e reaplica pelo mesmo caminho do loot. Devolve se regenerou.
     */
    public static boolean requalificar(ItemStack stack, String novaRaridade) {
        // Slot -1 is passed on to ArmaduraServer.marcar when no source slot is known.
        return requalificar(stack, novaRaridade, -1);
    }

    /**
     * Mesmo de cima, mas com o slot de origem, usado para remarcar a
     * armadura. Se a regeneração falhar, o stack fica como estava.
     */
    public static boolean requalificar(ItemStack stack, String novaRaridade, int slot) {
        int cat = InvCats.cat(stack);
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        String gunId = null;
        // Only tacz: items carry a gun id; if the lookup throws or finds no gun, gunId stays null
        // and the regeneration goes on.
        if (id.startsWith("tacz:")) {
            try {
                var gun = IGun.getIGunOrNull(stack);
                if (gun != null) gunId = gun.getGunId(stack).toString();
            } catch (Throwable ignorado) {}
        }
        // Work happens on a copy, so any failure below leaves the original stack untouched.
        ItemStack copia = stack.copy();
        // Removing both markers lets the loot method generate a fresh quality instead of finding
        // the old one.
        CustomData.update(DataComponents.CUSTOM_DATA, copia, t -> {
            t.remove("LanromexQuality");
            t.remove("LanromexArmadura");
        });
        try {
            preparar();
            Object entrada = novaEntrada.newInstance();
            fItem.set(entrada, id);
            fGun.set(entrada, gunId);
            fRaridade.set(entrada, novaRaridade);
            fCategoria.set(entrada, cat == 2 ? "melee" : cat >= 4 ? "armor" : "firearm");
            fInstancia.set(entrada, "rizomaui-forja-" + UUID.randomUUID());
            fQualidade.setBoolean(entrada, true);
            aplicar.invoke(null, copia, entrada);
        } catch (Throwable t) {
            // Unlike qualificar, this failure only logs and does not set falhou, so the periodic
            // scan keeps running.
            LOG.warn("LanromexUI: não deu para refazer a qualidade ({})", t.toString());
            return false;
        }
        var cd = copia.get(DataComponents.CUSTOM_DATA);
        // The call can finish without producing a quality; then nothing is copied back.
        if (cd == null || !cd.contains("LanromexQuality")) return false;
        // Armour marking and the forge reapply run only when ArmaduraServer is active, and before
        // the copy is applied.
        if (ArmaduraServer.ativo) {
            ArmaduraServer.marcar(copia, slot);
            BancadaServer.reaplicarForja(copia);
        }
        // Applies the copy's component patch onto the original stack, so its identity and count
        // stay as they were.
        stack.applyComponents(copia.getComponentsPatch());
        return true;
    }

    /** Gera a qualidade numa arma/colete; devolve se o stack mudou. */
    public static boolean qualificar(ItemStack stack) {
        if (falhou || stack.isEmpty()) return false;
        // Stackable items are skipped; qualities go only on single-unit stacks.
        if (stack.getMaxStackSize() > 1) return false; // qualidade é de stack único
        int cat = InvCats.cat(stack);
        // Accepted categories are 0, 1, 2 and 4 to 7; for example 3 and 8 are rejected.
        if (cat != 0 && cat != 1 && cat != 2 && (cat < 4 || cat >= 8)) return false;
        CustomData prev = stack.get(DataComponents.CUSTOM_DATA);
        // Stacks that already have a quality are left alone, so repeated scans do not redo them.
        if (prev != null && prev.contains("LanromexQuality")) return false;

        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        String gunId = null;
        if (id.startsWith("tacz:")) {
            try {
                var gun = IGun.getIGunOrNull(stack);
                // A tacz: item that is not a gun is skipped.
                if (gun == null) return false;
                gunId = gun.getGunId(stack).toString();
            } catch (Throwable ignorado) {
                return false;
            }
        } else if (!id.startsWith("rizomamc:")) {
            return false;
        }
        try {
            preparar();
            Object entrada = novaEntrada.newInstance();
            fItem.set(entrada, id);
            fGun.set(entrada, gunId);
            fRaridade.set(entrada, "common");
            // Category 2 maps to melee, 4 to 7 to armor, 0 and 1 to firearm.
            fCategoria.set(entrada, cat == 2 ? "melee" : cat >= 4 ? "armor" : "firearm");
            fInstancia.set(entrada, "rizomaui-" + UUID.randomUUID());
            fQualidade.setBoolean(entrada, true);
            aplicar.invoke(null, stack, entrada);
        } catch (Throwable t) {
            // Any failure of the reflective call turns off onTick and every later qualificar, so
            // the warning appears only once.
            falhou = true;
            LOG.warn("LanromexUI: não deu para dar qualidade pelo LanromexLoot ({}); "
                    + "itens sem qualidade ficam como estão.", t.toString());
            return false;
        }
        var now = stack.get(DataComponents.CUSTOM_DATA);
        // Success is judged only by the quality marker being present after the call.
        boolean ok = now != null && now.contains("LanromexQuality");
        if (ok) LOG.info("LanromexUI: {} recebeu qualidade Comum (chegou sem qualidade)", gunId != null ? gunId : id);
        return ok;
    }
}
