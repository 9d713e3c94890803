/*
 * Builds the data for a bounty-board menu: a header, the player's balances, one entry per active
 * bounty, and per-entry buttons listed alongside server-side actions. All bounty data is read by
 * reflection from the bounties module's singleton, so this code compiles without that module. If
 * any step of that read fails, the menu comes back with only the header, the balances and an
 * unavailable notice. Button actions call the module's open or openTarget methods reflectively,
 * and fall back to running the recompensa command as the player.
 */
package br.com.lanromex.ui;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ResolvableProfile;

/**
 * Mural de caçadas da Elision: lê por reflexão o estado do mod LanromexBounties
 * (caçadas ativas) e delega as ações (criar caçada / aumentar recompensa) ao
 * próprio LanromexBounties. Comportamento de caçada não é duplicado aqui — só apresentado.
 */
final class ElisionMenu {

    private static final int ACCENT = 0xE25563;

    private ElisionMenu() {}

    /**
     * Each entry's buttons and its action list are appended in matching order before being passed
     * together to b.add.
     */
    static MenuService.Built build(ServerPlayer player) {
        MenuService.Built b = new MenuService.Built();
        MenuData d = b.data;
        d.layout = "mural";
        d.npcEntityId = NpcLookup.entityId(player, "warthund");
        d.tag = "CONTRATANTE DE CAÇADAS";
        d.name = "ELISION B-44";
        d.subtitle = "Contratante de caçadas";
        d.quote = "\"Todo mundo tem um preço. Eu só anoto quem paga.\"";
        d.accent = ACCENT;
        d.section = "ABRIGO • QUADRO DE CAÇADAS";
        d.gridTitle = "PROCURADOS";
        d.sideLabel = "ALVO SELECIONADO";
        d.footer = "☠ Morte PvP no mundo aberto: 15% dos Coins da carteira vão para quem matou.";
        d.hints = List.of("[Clique] Selecionar", "[ESC] Voltar");

        // Saldos.
        long[] sal = TyraMenu.balances(player);
        // Balances may be null, in which case no stats are shown. Values are divided by 100 with
        // truncation, so 12345 shows as 123 Coins.
        if (sal != null) {
            d.stats.add(new MenuData.Stat(money(sal[0] / 100L) + " Coins", 0xFFC83D));
            d.stats.add(new MenuData.Stat(money(sal[1] / 100L) + " Cash", 0x6FD3FF));
        }

        // Estado das caçadas (reflexão: sem o módulo, fallback gracioso).
        List<Object> ativas = new ArrayList<>();
        Object bounties;
        Object state;
        long durationMs;
        try {
            // The whole chain reads private fields by name: the singleton, its state and config,
            // then the bounties map.
            Class<?> mod = Class.forName("br.com.lanromex.bounties.LanromexBounties");
            bounties = field(mod, "INSTANCE").get(null);
            state = field(mod, "state").get(bounties);
            Object config = field(mod, "config").get(bounties);
            // Seconds are converted to milliseconds, so 3600 becomes 3,600,000.
            durationMs = ((Number) field(config.getClass(), "durationSeconds").get(config)).longValue() * 1000L;
            @SuppressWarnings("unchecked")
            Map<String, ?> all = (Map<String, ?>) field(state.getClass(), "bounties").get(state);
            for (Object bounty : all.values()) {
                // Only bounties whose status prints as ACTIVE are listed; str returns an empty
                // string on failure, so unreadable entries drop out.
                if ("ACTIVE".equals(str(bounty, "status"))) ativas.add(bounty);
            }
        } catch (Throwable t) {
            // Any failure in the chain above ends the build here, with no entries and no
            // empty-board placeholder.
            d.headerRight = "Caçadas indisponíveis agora";
            return b;
        }
        // Maior recompensa primeiro.
        ativas.sort((a, c) -> Long.compare(num(c, "coins") + num(c, "cash") * 1000L,
                num(a, "coins") + num(a, "cash") * 1000L));
        // The sort above counts each cash as 1000 coins: 500 coins plus 1 cash scores 1500 and
        // comes before 1200 coins.
        d.headerRight = ativas.size() + (ativas.size() == 1 ? " caçada no mural" : " caçadas no mural");
        d.headerRightColor = 0x9AA7B4;

        int n = 0;
        for (Object bounty : ativas) {
            n++;
            String alvoNome = str(bounty, "targetName");
            String alvoUuid = str(bounty, "target");
            // The target UUID string is compared with the viewer's to mark their own bounty. That
            // entry gets the survival text and no raise button.
            boolean voce = alvoUuid.equals(player.getUUID().toString());
            long coins = num(bounty, "coins");
            long cash = num(bounty, "cash");
            // Remaining time is created + duration - now; it can be negative, and both duration
            // and the clamp below handle that.
            long restanteMs = num(bounty, "created") + durationMs - System.currentTimeMillis();
            int contribuintes = 0;
            try {
                @SuppressWarnings("unchecked")
                Map<String, ?> c = (Map<String, ?>) field(bounty.getClass(), "contributors").get(bounty);
                contribuintes = c.size();
            } catch (Throwable ignored) {
            }

            MenuData.Entry e = new MenuData.Entry();
            e.count = n;
            e.title = alvoNome;
            e.badge = voce ? "VOCÊ" : "";
            e.subtitle = voce ? "Sobreviva até expirar"
                    : contribuintes + (contribuintes == 1 ? " contribuinte" : " contribuintes");
            e.right = money(coins) + " Coins" + (cash > 0 ? "  +" + money(cash) + " Cash" : "");
            e.rightColor = 0xFFC83D;
            e.color = ACCENT;
            // Shows the share of the full duration that remains, clamped to 0–100: 30 min left of
            // 60 gives 50. It is -1 when the duration is not positive.
            e.progress = durationMs > 0 ? (int) Math.max(0, Math.min(100, restanteMs * 100 / durationMs)) : -1;
            e.foot = "expira em " + duration(restanteMs);
            e.icon = MenuData.encode(player.registryAccess(), head(alvoUuid, alvoNome));

            e.detailTitle = alvoNome;
            e.subtitle = e.subtitle;
            e.detailLines.add("Recompensa|" + money(coins) + " Coins");
            if (cash > 0) e.detailLines.add("Bônus|" + money(cash) + " Cash");
            e.detailLines.add("Contribuintes|" + contribuintes);
            e.detailLines.add("Expira em|" + duration(restanteMs));
            e.detailLines.add("Onde vale|Mundo aberto");
            e.detailLines.add(voce
                    ? "Você é o alvo. Sobreviva até a caçada expirar para ficar com a recompensa."
                    : "Elimine esse jogador no mundo aberto para receber a recompensa.");

            List<MenuService.Action> acoes = new ArrayList<>();
            // The create button is primary only on the viewer's own bounty, where it is the only
            // button.
            e.buttons.add(button("+ CRIAR CAÇADA", voce));
            acoes.add(p -> {
                invoke(bounties, "open", p, null);
                return MenuService.Result.CLOSE;
            });
            if (!voce) {
                e.buttons.add(button("AUMENTAR RECOMPENSA", true));
                acoes.add(p -> {
                    // Captures this bounty object, so the raise action targets the entry that was
                    // clicked.
                    invoke(bounties, "openTarget", p, bounty);
                    return MenuService.Result.CLOSE;
                });
            }
            b.add(e, acoes);
        }

        // Placeholder shown only when the reflection succeeded but no bounty is active; it still
        // offers creation.
        if (ativas.isEmpty()) {
            MenuData.Entry e = new MenuData.Entry();
            e.title = "Mural vazio";
            e.subtitle = "Nenhuma caçada ativa";
            e.right = "—";
            e.rightColor = 0x9AA7B4;
            e.color = 0x8FA3B8;
            e.dimmed = true;
            e.icon = MenuData.encode(player.registryAccess(), new ItemStack(Items.SKELETON_SKULL));
            e.detailTitle = "Ninguém procurado";
            e.detailLines.add("Tem algum inimigo? Coloque uma recompensa nele e incentive outros jogadores a caçá-lo.");
            e.buttons.add(button("+ CRIAR CAÇADA", true));
            List<MenuService.Action> acoes = List.of(p -> {
                invoke(bounties, "open", p, null);
                return MenuService.Result.CLOSE;
            });
            b.add(e, acoes);
        }
        return b;
    }

    private static MenuData.Button button(String label, boolean primary) {
        MenuData.Button btn = new MenuData.Button();
        btn.label = label;
        btn.primary = primary;
        return btn;
    }

    /**
     * If uuid is not a valid UUID, fromString throws, and a plain player head without a profile is
     * returned.
     */
    private static ItemStack head(String uuid, String name) {
        ItemStack stack = new ItemStack(Items.PLAYER_HEAD);
        try {
            stack.set(DataComponents.PROFILE,
                    new ResolvableProfile(
                            new GameProfile(UUID.fromString(uuid), name)));
        } catch (Exception ignored) {
        }
        return stack;
    }

    /**
     * getDeclaredMethod searches only the runtime class of bounties and needs the second parameter
     * type to equal bounty's runtime class. Any lookup failure, or any exception from the call
     * itself, runs the recompensa command instead.
     */
    private static void invoke(Object bounties, String method, ServerPlayer player, Object bounty) {
        try {
            if (bounty == null) {
                Method m = bounties.getClass().getDeclaredMethod(method, ServerPlayer.class);
                m.setAccessible(true);
                m.invoke(bounties, player);
            } else {
                Method m = bounties.getClass().getDeclaredMethod(
                        method, ServerPlayer.class, bounty.getClass());
                m.setAccessible(true);
                m.invoke(bounties, player, bounty);
            }
        } catch (Throwable t) {
            // Fallback inofensivo: executa o comando como o próprio jogador.
            MenuService.runAsPlayer(player, "recompensa");
        }
    }

    /**
     * getDeclaredField searches only the given class, not its superclasses; setAccessible allows
     * reading private fields.
     */
    private static Field field(Class<?> cls, String name) throws NoSuchFieldException {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * A null value and any failure both give an empty string, so callers never see null.
     */
    private static String str(Object o, String name) {
        try {
            Object v = field(o.getClass(), name).get(o);
            return v == null ? "" : v.toString();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * A missing field, a non-numeric value or null gives 0 instead of throwing.
     */
    private static long num(Object o, String name) {
        try {
            return ((Number) field(o.getClass(), name).get(o)).longValue();
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * pt-BR grouping uses dots, so 1234567 prints as 1.234.567.
     */
    static String money(long value) {
        return String.format(Locale.forLanguageTag("pt-BR"), "%,d", value);
    }

    /**
     * Truncates to whole seconds and treats negatives as zero. For example, 90,061,000 ms is 1 day
     * plus 3,661 s, giving "1d 1h"; 3,599,000 ms gives "59min".
     */
    static String duration(long millis) {
        long total = Math.max(0, millis / 1000);
        long days = total / 86_400;
        long hours = (total % 86_400) / 3600;
        long minutes = (total % 3600) / 60;
        if (days > 0) return days + "d " + hours + "h";
        if (hours > 0) return hours + "h " + minutes + "min";
        return minutes + "min";
    }

    private static Component unused() {
        return Component.empty();
    }
}
