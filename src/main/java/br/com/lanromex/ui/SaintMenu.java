/*
 * Builds the SAINT-14 kit menu from PlayerKits2 kit definitions for a single player. build fills
 * the NPC header, then, if playerkits2 is loaded, Kits.fill adds a fragment and balance header, an
 * info panel and one entry per visible kit. Each entry shows the kit's cost, recharge or one-time
 * state, its item slots and two buttons wired to "kit claim" and "kit preview" commands. Per-kit
 * text overrides from KitTexts take priority over names and lore read from the kit's display item.
 */
package br.com.lanromex.ui;

import br.com.lanromex.coreguard.CoreGuard;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.fml.ModList;

import pk.ajneb97.PlayerKits2NeoForge;
import pk.ajneb97.model.ItemDefinition;
import pk.ajneb97.model.KitDefinition;
import pk.ajneb97.service.KitService;

/** SAINT-14 — kits do PlayerKits2. Custo em Fragmentos, recarga, prévia, tiers. */
final class SaintMenu {
    private SaintMenu() {}

    /**
     * Returns a fresh Built each call; when playerkits2 is absent the menu has header and quote
     * but no kit entries.
     */
    static MenuService.Built build(ServerPlayer player) {
        final MenuService.Built built = new MenuService.Built();
        final MenuData data = built.data;

        data.npcEntityId = NpcLookup.entityId(player, "kits");
        data.layout = "kits";
        data.tag = "MESTRE DE ARMAS";
        data.name = "SAINT-14";
        data.subtitle = "Mestre de equipamentos";
        data.description =
                "Veterano de mil batalhas. Escolha sua especialização e saia do abrigo preparado para o mundo aberto.";
        data.accent = 0xFFC83D;
        data.section = "KITS";
        data.hints = List.of("[Segure] Resgatar", "[ESC] Voltar");
        // Picks one quote uniformly at random each time the menu is built.
        data.quote = QUOTES.get(ThreadLocalRandom.current().nextInt(QUOTES.size()));

        if (!ModList.get().isLoaded("playerkits2"))
            data.headerRight = "KITS INDISPONÍVEIS";
        else
            Kits.fill(player, built);
        return built;
    }

    private static final List<String> QUOTES = List.of(
            "\"Escolha seu equipamento com cuidado. Lá fora, ninguém te dá uma segunda chance.\"",
            "\"Um bom soldado conhece sua arma. Um sobrevivente conhece seus limites.\"",
            "\"Já vi muitos saírem do abrigo confiantes demais. Poucos voltaram.\"",
            "\"Fragmentos não caem do céu. Use-os com sabedoria.\"",
            "\"Mude de especialização. Quem repete a mesma tática vira alvo fácil.\"",
            "\"Médico, sniper, demolidor... todo esquadrão precisa de cada um.\"",
            "\"Volte em dois dias. Até lá, mostre o que aprendeu.\"",
            "\"A armadura protege o corpo. A cabeça fria protege a vida.\"",
            "\"Não existe kit perfeito. Existe o kit certo para a missão.\"",
            "\"Já lutei em mil batalhas. Esta é só mais uma — para você, pode ser a última.\"",
            "\"Carregue munição suficiente. Depois carregue mais um pouco.\"",
            "\"Saia preparado. O mundo aberto não perdoa.\"");

    private static final class Kits {
        /**
         * Fragment counts come from CoreGuard placeholder strings and default to "0" when a key is
         * missing.
         */
        static void fill(ServerPlayer player, MenuService.Built built) {
            final PlayerKits2NeoForge pk = PlayerKits2NeoForge.get();
            final KitService kitService = pk.getKitService();
            final Map<String, String> pp = CoreGuard.kitTokenPlaceholders(player);
            built.data.headerRight = pp.getOrDefault("%kit_tokens%", "0") + " / "
                    + pp.getOrDefault("%kit_tokens_max%", "0") + " FRAGMENTOS";
            built.data.headerRightColor = 0xC59BFF;
            final String next = pp.getOrDefault("%kit_token_next%", "");
            final long[] bal = TyraMenu.balances(player);
            if (bal != null) {
                // Balance values are integer-divided by 100 before formatting, so 12345 becomes
                // 123; this stat row is skipped when balances returns null.
                built.data.stats.add(new MenuData.Stat(
                        ElisionMenu.money(bal[0] / 100) + " Coins", 0xFFC83D));
                built.data.stats.add(new MenuData.Stat(
                        ElisionMenu.money(bal[1] / 100) + " Cash", 0x6FD3FF));
            }
            built.data.stats.add(new MenuData.Stat(
                    pp.getOrDefault("%kit_tokens%", "0") + " / "
                            + pp.getOrDefault("%kit_tokens_max%", "0") + " Fragmentos",
                    0xC59BFF));
            if (!next.isEmpty())
                built.data.gridSubtitle = "Próximo fragmento em " + next;
            // The info columns are filled before any kit entries are added.
            info(player, built.data);

            int colorIndex = 0;
            int fragmentos;
            // If the token count is not a number, fragmentos becomes Integer.MAX_VALUE, so no kit
            // is marked blocked for lack of fragments.
            try { fragmentos = Integer.parseInt(pp.getOrDefault("%kit_tokens%", "0").trim()); }
            catch (final NumberFormatException e) { fragmentos = Integer.MAX_VALUE; }
            final MinecraftServer server = player.getServer();
            final List<KitDefinition> ordenados = new ArrayList<>(pk.getConfigService().getKits().values());
            // Kits are ordered by their KitTexts order value, and a kit with no text entry sorts
            // with key 99; the sort is stable, so ties keep the config map's order.
            ordenados.sort(Comparator.comparingInt(
                    k -> { final KitTexts.Text t = KitTexts.get(server, k.name);
                        return t == null ? 99 : t.ordem(); }));
            for (final KitDefinition kit : ordenados) {
                // Hidden kits, and kits needing a permission the player lacks, get no entry and
                // take no palette colour.
                if (KitTexts.hidden(server, kit.name)) continue;
                if (kit.permissionRequired && !kitService.playerHasKitPermission(player, kit)) continue;
                final ItemStack display = kitService.buildDisplayItem(player, kit);
                final KitTexts.Text txt = KitTexts.get(server, kit.name);
                final MenuData.Entry entry = new MenuData.Entry();
                entry.title = txt != null && !txt.nome().isEmpty() ? txt.nome() : title(kit, display);
                // A negative configured cost is clamped to 0, so the kit shows as "Grátis"; a cost
                // of 1 uses the singular "Fragmento".
                final int custo = Math.max(0, kit.fragmentCost);
                final String custoTxt = custo == 0 ? "Grátis"
                        : custo + (custo == 1 ? " Fragmento" : " Fragmentos");
                final long cooldown = kitService.remainingCooldown(player, kit);
                final boolean concluido = kit.oneTime
                        && pk.getPlayerDataService().hasOneTime(player, kit.name);
                // One-time completion is checked before recharge, so a claimed one-time kit shows
                // "Já resgatado" even if a cooldown is also running.
                if (concluido) { entry.right = "Já resgatado"; entry.rightColor = 0x7D8894; }
                else if (cooldown > 0) { entry.right = "Em recarga • " + time(cooldown); entry.rightColor = 0xFF8A95; }
                else { entry.right = custoTxt; entry.rightColor = 0xC59BFF; }
                // Kits without a custom colour cycle through PALETTE; colorIndex counts only shown
                // entries, so the ninth such kit reuses the first colour.
                entry.color = txt != null && txt.cor() >= 0 ? txt.cor() : PALETTE[colorIndex % PALETTE.length];
                colorIndex++;
                entry.splash = txt != null && !txt.arte().isEmpty() ? txt.arte() : gunArt(display);
                entry.rarity = custo > 0 ? "ESPECIALIZAÇÕES" : "INICIAL";
                entry.subtitle = txt != null && !txt.funcao().isEmpty() ? txt.funcao()
                        : custo > 0 ? "Especialização" : "Kit inicial";
                entry.dimmed = cooldown > 0 || concluido;
                // Blocked when the cost exceeds owned fragments, e.g. cost 3 with 2 fragments; the
                // red cost colour replaces the purple one only when no recharge text is showing.
                entry.blocked = custo > fragmentos;
                if (entry.blocked && cooldown <= 0) entry.rightColor = 0xFF8A95;
                entry.icon = MenuData.encode(player.registryAccess(), display.copyWithCount(1));
                if (txt != null && !txt.descricao().isEmpty())
                    entry.detailLines.add(txt.descricao());
                else
                    entry.detailLines.addAll(lore(kit, display));
                entry.detailTitle = "Custo: " + custoTxt
                        + (concluido ? " • Uma vez por conta"
                                : cooldown > 0 ? " • Recarga: " + time(cooldown) : "");
                // The first item whose registry key is "tacz:modern_kinetic_gun" becomes the entry
                // icon and clears the splash art; only the first 24 non-empty items are sent as
                // preview slots.
                ItemStack tacz = ItemStack.EMPTY;
                for (final ItemDefinition definition : kit.items) {
                    final ItemStack it = kitService.createRuntimeItem(definition, player, kit);
                    if (it.isEmpty()) continue;
                    if (tacz.isEmpty() && "tacz:modern_kinetic_gun"
                            .equals(BuiltInRegistries.ITEM
                                    .getKey(it.getItem()).toString()))
                        tacz = it;
                    if (entry.slots.size() < 24)
                        entry.slots.add(MenuData.encode(player.registryAccess(), it));
                }
                if (!tacz.isEmpty()) {
                    entry.icon = MenuData.encode(player.registryAccess(), tacz.copyWithCount(1));
                    entry.splash = "";
                }
                final MenuData.Button resgatar = new MenuData.Button();
                resgatar.label = "RESGATAR"; resgatar.primary = true;
                final MenuData.Button previa = new MenuData.Button();
                previa.label = "PRÉVIA";
                entry.buttons.add(resgatar); entry.buttons.add(previa);
                final String id = kit.name;
                // The handler list follows the button order, so the first handler serves RESGATAR
                // and refreshes the menu, and the second closes the container before running the
                // preview command.
                built.add(entry, List.of(
                        p -> { MenuService.runAsPlayer(p, "kit claim " + id); return MenuService.Result.REFRESH; },
                        p -> { p.closeContainer(); MenuService.runAsPlayer(p, "kit preview " + id); return MenuService.Result.CLOSE; }));
            }
        }

        /**
         * Display names for rank keys; any other key is shown upper-cased.
         */
        private static final Map<String, String> RANK_NOME = Map.of(
                "default", "Membro", "vip", "VIP", "vipplus", "VIP+", "mvp", "MVP", "mvpplus", "MVP+");

        /** Coluna A: como funcionam os fragmentos. Coluna B: a tabela — a linha do próprio jogador destaca. */
        private static void info(ServerPlayer player, final MenuData data) {
            // Column A is static text; column B is added only when CoreGuard reports at least one
            // rank rate.
            data.infoA.add("COMO FUNCIONA");
            data.infoA.add("§fInicial §7• grátis, §fuma vez por conta");
            data.infoA.add("§fCombate §7• grátis a cada §f8 horas");
            data.infoA.add("§fEspecializações §7• custam §d1 a 3 Fragmentos");
            data.infoA.add("§7A munição cai direto na sua reserva: §fLeve§7, §fPesada §7e §fEspecial§7.");

            final Map<String, Integer> rates = CoreGuard.fragmentRates();
            if (rates.isEmpty()) return;
            final int eu = CoreGuard.fragmentHours(player);
            // The stored maximum falls back to 3 when the placeholder is missing or not a number.
            final int max = CoreGuard.kitTokenPlaceholders(player).containsKey("%kit_tokens_max%")
                    ? parse(CoreGuard.kitTokenPlaceholders(player).get("%kit_tokens_max%")) : 3;
            data.infoB.add("FRAGMENTOS POR RANK");
            boolean marcado = false;
            final List<Map.Entry<String, Integer>> ordem = new ArrayList<>(rates.entrySet());
            // Rows are sorted by hours per fragment in descending order, so the slowest rank comes
            // first.
            ordem.sort((a, b) -> Integer.compare(b.getValue(), a.getValue()));
            // Only the row index returned by marcado is highlighted, and the marcado flag keeps
            // the highlight to a single row.
            final int marca = marcado(ordem, eu);
            for (int i = 0; i < ordem.size(); i++) {
                final Map.Entry<String, Integer> r = ordem.get(i);
                final String nome = RANK_NOME.getOrDefault(r.getKey(), r.getKey().toUpperCase());
                final boolean voce = i == marca && !marcado;
                if (voce) marcado = true;
                data.infoB.add((voce ? "§d▸ §f§l" : "§7  §f") + nome
                        + " §7• 1 a cada " + (voce ? "§d§l" : "§f") + r.getValue() + " h"
                        + (voce ? " §7(você)" : ""));
            }
            data.infoB.add("§7Guarda até §f" + max + " Fragmentos§7.");
        }

        /** Primeira linha cujo intervalo é o do jogador; -1 se nenhuma. */
        private static int marcado(final List<Map.Entry<String, Integer>> rows, final int eu) {
            int best = -1;
            // Scanning from the end and overwriting best leaves the lowest matching index; for
            // hours [8, 6, 6, 4] and eu = 6 the result is 1.
            for (int i = rows.size() - 1; i >= 0; i--)
                if (rows.get(i).getValue() == eu) best = i;
            return best;
        }

        private static int parse(final String s) {
            // Any parse failure, including a null string, yields the default of 3.
            try { return Integer.parseInt(s.trim()); } catch (final Exception e) { return 3; }
        }

        /**
         * Turns the GunId from the stack's custom data into a HUD texture id, e.g. "abc:rifle"
         * becomes "abc:gun/hud/rifle"; the split limit of 2 leaves further colons in the path
         * part.
         */
        private static String gunArt(final ItemStack stack) {
            final CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            if (data == null) return "";
            final String id = data.copyTag().getString("GunId");
            // Returns an empty string when custom data or GunId is absent or has no namespace
            // separator, which leaves the entry with no splash.
            if (id.isEmpty() || !id.contains(":")) return "";
            final String[] p = id.split(":", 2);
            return p[0] + ":gun/hud/" + p[1];
        }

        private static final int[] PALETTE = {0xB8433F, 0x3E8E5A, 0x8C8A3A, 0x7A4FB5, 0x3F6FB0,
                0xA0603A, 0x2F8C86, 0x8A5A7A};

        private static String time(final long ms) {
            // Values above 100000 are treated as milliseconds and others as seconds: 3725000 gives
            // 3725 s, which prints as "1h 2min".
            final long s = ms > 100_000 ? ms / 1000 : ms;
            final long h = s / 3600, m = (s % 3600) / 60;
            // With no hours, minutes are shown as at least 1, so 30 seconds prints "1min".
            return h > 0 ? h + "h " + m + "min" : Math.max(1, m) + "min";
        }

        /**
         * Uses the colour-stripped display name, falling back to the item's hover name.
         */
        private static String title(final KitDefinition kit, final ItemStack display) {
            String d = kit.displayDefault == null ? "" : strip(kit.displayDefault.name);
            if (d.isEmpty()) d = display.getHoverName().getString();
            // A single dotted token with no spaces is replaced by the kit's id.
            if (d.contains(".") && !d.contains(" ")) d = kit.name;
            // A leading "kit " is removed case-insensitively before upper-casing, so "Kit Médico"
            // becomes "MÉDICO".
            return d.replaceFirst("(?i)^kit\\s+", "").toUpperCase();
        }

        /**
         * Falls back to the display item's lore when the kit has no lore of its own; otherwise the
         * kept lines are joined with spaces into one detail line.
         */
        private static List<String> lore(final KitDefinition kit, final ItemStack display) {
            if (kit.displayDefault == null || kit.displayDefault.lore.isEmpty())
                return lore(display);
            final List<String> out = new ArrayList<>();
            final StringBuilder b = new StringBuilder();
            for (final String raw : kit.displayDefault.lore) {
                final String t = strip(raw);
                if (t.isEmpty()) continue;
                final String l = t.toLowerCase();
                // Lines mentioning clicking, cost or availability are dropped, since the entry
                // already shows cost and state elsewhere.
                if (l.contains("clique") || l.contains("custo") || l.contains("disponíveis")) continue;
                if (b.length() > 0) b.append(' ');
                b.append(t);
            }
            // Returns an empty list when every lore line was filtered out.
            if (b.length() > 0) out.add(b.toString());
            return out;
        }

        /**
         * Null becomes an empty string.
         */
        private static String strip(final String s) {
            if (s == null) return "";
            // Hex colour codes in "&#RRGGBB" form are removed first, then two-character & or §
            // colour and format codes, and the result is trimmed.
            return s.replaceAll("&#[0-9A-Fa-f]{6}", "")
                    .replaceAll("[&§][0-9A-Fa-fK-Ok-oRr]", "")
                    .trim();
        }

        /**
         * Returns an empty list when the stack has no lore component.
         */
        private static List<String> lore(final ItemStack stack) {
            final List<String> out = new ArrayList<>();
            final ItemLore lore = stack.get(DataComponents.LORE);
            if (lore == null) return out;
            for (final Component line : lore.lines()) {
                final String t = line.getString().trim();
                if (t.isEmpty()) continue;
                final String l = t.toLowerCase();
                // This filter also drops the unaccented "disponiveis", besides the words checked
                // in the kit-lore version.
                if (l.contains("clique") || l.contains("custo") || l.contains("disponíveis")
                        || l.contains("disponiveis")) continue;
                out.add(t);
            }
            return out;
        }
    }
}
