package br.com.lanromex.ui.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.math.Axis;
import com.tacz.guns.api.item.IGun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Constrói e desenha os modelos 3D das armas do TaCZ dentro do menu. */
final class GunView {
    /**
     * Failures are cached as EMPTY too, so a bad id is tried only once.
     */
    private static final Map<String, ItemStack> STACKS = new HashMap<>();
    private static boolean broken;

    private GunView() {
    }

    static ItemStack stack(String id) {
        if (id == null || id.isEmpty()) return ItemStack.EMPTY;
        return STACKS.computeIfAbsent(id, key -> {
            try {
                // Every TaCZ gun is this one item, told apart by the gun id written onto the
                // stack.
                var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse("tacz:modern_kinetic_gun"));
                ItemStack stack = new ItemStack(item);
                IGun gun = IGun.getIGunOrNull(stack);
                // Returns EMPTY when the looked-up item is not a TaCZ gun.
                if (gun == null) return ItemStack.EMPTY;
                gun.setGunId(stack, ResourceLocation.parse(key));
                return stack;
            } catch (Throwable erro) {
                System.err.println("[LanromexUI] Arma 3D indisponível: " + key + " (" + erro + ")");
                return ItemStack.EMPTY;
            }
        });
    }

    /** Desenha a arma girando em (x, y); devolve false se não conseguir. */
    static boolean render(GuiGraphics graphics, String id, float x, float y, float scale) {
        // One failed draw disables 3D guns for the rest of the session.
        if (broken) return false;
        ItemStack stack = stack(id);
        if (stack.isEmpty()) return false;

        var pose = graphics.pose();
        pose.pushPose();
        try {
            // gira sem pressa: 360° em 12 s
            float rot = ((System.currentTimeMillis() % 12000L) / 12000f) * 360f;
            pose.translate(x, y, 150.0f);
            pose.scale(scale, -scale, scale); // -y: o pipeline de item espera y para cima
            pose.mulPose(Axis.XP.rotationDegrees(12f));
            pose.mulPose(Axis.YP.rotationDegrees(rot));
            Lighting.setupForEntityInInventory();
            // 0xF000F0 is full block and sky light, so the model ignores world lighting.
            Minecraft.getInstance().getItemRenderer().renderStatic(
                    stack, ItemDisplayContext.FIXED, 0xF000F0, OverlayTexture.NO_OVERLAY,
                    pose, graphics.bufferSource(), null, 0);
            // Flush now, while inventory lighting is set. finally restores the 3D item lighting
            // even after an error.
            graphics.flush();
            return true;
        } catch (Throwable erro) {
            broken = true;
            System.err.println("[LanromexUI] Falha ao desenhar arma 3D: " + erro);
            return false;
        } finally {
            Lighting.setupFor3DItems();
            pose.popPose();
        }
    }

    // === atributos lidos direto do JSON da arma ===

    /** Cache do JSON de dados de cada arma (sem os //comentários), por id. */
    private static final Map<String, String> DATA = new HashMap<>();

    private static String gunData(String id) {
        // computeIfAbsent stores nothing when the function returns null, so a gun without data is
        // searched for again on every call.
        return DATA.computeIfAbsent(id, key -> {
            ResourceLocation loc = ResourceLocation.parse(key);
            // Each entry of <game>/tacz is treated as a pack folder; entries that aren't folders
            // never match.
            Path raiz = Minecraft.getInstance().gameDirectory.toPath().resolve("tacz");
            List<Path> mods = new ArrayList<>();
            try (var stream = Files.newDirectoryStream(raiz)) {
                stream.forEach(mods::add);
            } catch (Exception erro) {
                return null;
            }
            try {
                // índice: data/<ns>/index/guns/<nome>.json -> campo "data" aponta para o JSON de dados
                // (sem índice: mesmo nome + "_data")
                ResourceLocation dataLoc = ResourceLocation.fromNamespaceAndPath(loc.getNamespace(), loc.getPath() + "_data");
                for (Path mod : mods) {
                    Path idx = mod.resolve("data").resolve(loc.getNamespace())
                            .resolve("index").resolve("guns").resolve(loc.getPath() + ".json");
                    // The first pack with an index decides. The break keeps the _data fallback
                    // when its "data" field is not found.
                    if (Files.isRegularFile(idx)) {
                        var m = Pattern.compile("\"data\"\\s*:\\s*\"([^\"]+)\"").matcher(Files.readString(idx));
                        if (m.find()) dataLoc = ResourceLocation.parse(m.group(1));
                        break;
                    }
                }
                for (Path mod : mods) {
                    Path file = mod.resolve("data").resolve(dataLoc.getNamespace())
                            .resolve("data").resolve("guns").resolve(dataLoc.getPath() + ".json");
                    if (Files.isRegularFile(file)) {
                        // Line comments are stripped so num() does not pick up numbers inside
                        // them.
                        return Files.readString(file).replaceAll("//[^\n]*", "");
                    }
                }
                return null;
            } catch (Exception erro) {
                return null;
            }
        });
    }

    /**
     * Stats para as barras do detalhe: dano por tiro (× nº de balas para espingardas), cadência (rpm),
     * alcance (speed × life) e capacidade de pente, além do peso. Retorno: linhas
     * {titulo, valor formatado, ratio normalizado 0..1}; ou {@code null} se não houver JSON.
     */
    static Object[][] stats(String id) {
        if (id == null || id.isEmpty()) return null;
        try {
            String json = gunData(id);
            if (json == null) return null;
            // At least one pellet, so a missing or zero count never zeroes the damage.
            int pellets = Math.max(1, (int) num(json, "bullet_amount", 1));
            float dano = num(json, "damage", 0f);               // dano de uma bala
            float danoDisplay = dano * pellets;                 // dano por tiro completo (espingarda soma as balas)
            int rpm = (int) num(json, "rpm", 0f);
            // Example: speed 300 × life 1.5 = 450, shown as "450 m".
            float alcance = num(json, "speed", 0f) * num(json, "life", 0f);
            int pente = (int) num(json, "ammo_amount", 0f);
            float peso = num(json, "weight", 0f);
            // Example: damage 6 with 8 pellets shows "6 × 8" and rates 48 / 40, capped at 1.
            String danoFmt = pellets > 1 ? fmt(dano) + " × " + pellets : fmt(danoDisplay);
            // Ratios saturate at 40 damage, 1200 rpm, 600 m, 100 rounds and 15 kg; e.g. 600 rpm
            // gives 0.5.
            return new Object[][]{
                    {"Dano", danoFmt, Math.min(1f, danoDisplay / 40f)},
                    {"Cadência", String.valueOf(rpm), Math.min(1f, rpm / 1200f)},
                    {"Alcance", Math.round(alcance) + " m", Math.min(1f, alcance / 600f)},
                    {"Pente", String.valueOf(pente), Math.min(1f, pente / 100f)},
                    {"Peso", fmt(peso) + " kg", Math.min(1f, peso / 15f)}};
        } catch (Throwable t) {
            // Any parse error, such as a malformed number, also yields null.
            return null;
        }
    }

    /** Lê a PRIMEIRA ocorrência de "campo": número no JSON (que já tem o //comentário removido). */
    private static float num(String json, String campo, float def) {
        // The field name goes into the regex unquoted, and exponents are not matched. A value like
        // "." throws, which stats() turns into null.
        var m = Pattern.compile("\"" + campo + "\"\\s*:\\s*(-?[0-9.]+)").matcher(json);
        return m.find() ? Float.parseFloat(m.group(1)) : def;
    }

    private static String fmt(float v) {
        // Whole values print without decimals. Others get one decimal with a comma, e.g. 2.5 →
        // "2,5" and 2.96 → "3,0".
        return v == Math.round(v) ? String.valueOf(Math.round(v))
                : String.format(Locale.ROOT, "%.1f", v).replace('.', ',');
    }
}
