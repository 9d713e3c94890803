package br.com.lanromex.ui.inv;

import com.tacz.guns.api.GunProperties;
import com.tacz.guns.api.GunProperty;
import com.tacz.guns.api.event.common.AttachmentPropertyEvent;
import com.tacz.guns.api.modifier.ParameterizedCache;
import com.tacz.guns.resource.modifier.AttachmentCacheProperty;
import com.tacz.guns.resource.modifier.AttachmentPropertyManager;
import com.tacz.guns.resource.pojo.data.gun.InaccuracyType;

import java.lang.reflect.Field;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;

/**
 * A precisão reduz o recuo (30%), a dispersão (25%) e o peso da arma (30%)
 * nos 100 pontos, via listener do evento AttachmentPropertyEvent do TACZ.
 * Cada stat se protege por um try próprio: se um falhar, os outros
 * continuam.
 */
public final class PrecisaoTacz {

    private PrecisaoTacz() {}

    /**
     * Redução máxima de cada stat nos 100 pontos de precisão (fração:
     * 0,30 = o stat fica até 30% menor).
     */
    public static final float RECUO = 0.30f;
    public static final float ESPALHA = 0.25f;
    public static final float PESO = 0.30f;

    /** Última precisão aplicada por jogador (evita o re-cálculo à toa). */
    private static final Map<UUID, Integer> ULTIMA = new ConcurrentHashMap<>();

    /**
     * Listens on the NeoForge bus, where TACZ fires AttachmentPropertyEvent.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(PrecisaoTacz::onPropriedades);
    }

    /** Os pontos de precisão de uma entidade. */
    public static int pontos(LivingEntity jogador) {
        return ArmaduraServer.precisao(jogador);
    }

    /**
     * O TACZ junta base + attachments num cache; pegamos esse cache e
     * reduzimos os stats conforme os pontos de precisão do atirador.
     */
    private static void onPropriedades(AttachmentPropertyEvent evento) {
        int pontos = pontos(evento.getShooter());
        // Zero or negative points leave the TACZ cache untouched.
        if (pontos <= 0) return;
        // For example, 50 points gives f 0.5: recoil ×0.85, spread ×0.875, weight ×0.85. 100
        // points gives ×0.70, ×0.75 and ×0.70.
        float f = pontos / 100f;
        var prop = evento.getCacheProperty();
        // Recuo: o cache é um par de modificadores; reduz o multiplicador de ambos.
        try {
            var c = prop.getCache(GunProperties.RECOIL);
            if (c != null) {
                mult(c.left(), 1f - RECUO * f);
                mult(c.right(), 1f - RECUO * f);
            }
        } catch (Throwable ignorado) {}
        // Dispersão, com e sem mira: reduz cada valor por tipo.
        escalar(prop, GunProperties.INACCURACY, 1f - ESPALHA * f);
        escalar(prop, GunProperties.AIM_INACCURACY, 1f - ESPALHA * f);
        // Peso: quanto menor, mais rápido de sacar/recarregar/mirar.
        try {
            Float peso = prop.getCache(GunProperties.WEIGHT);
            if (peso != null) prop.setCache(GunProperties.WEIGHT, peso * (1f - PESO * f));
        } catch (Throwable ignorado) {}
    }

    /** Multiplica cada valor do mapa [tipo→valor] pelo mesmo fator. */
    private static void escalar(AttachmentCacheProperty prop,
            GunProperty<Map<InaccuracyType, Float>> chave,
            float mult) {
        try {
            Map<InaccuracyType, Float> antigo = prop.getCache(chave);
            if (antigo == null) return;
            // Builds a new EnumMap and writes it back through setCache instead of changing the
            // cached map.
            EnumMap<InaccuracyType, Float> novo = new EnumMap<>(InaccuracyType.class);
            antigo.forEach((t, v) -> novo.put(t, v * mult));
            prop.setCache(chave, novo);
        } catch (Throwable ignorado) {}
    }

    private static Field multiplicador;

    /**
     * Multiplica o multiplicador de um ParameterizedCache. O campo multiplier
     * é lido e escrito por reflexão.
     */
    private static void mult(ParameterizedCache<?> cache, float f) throws Exception {
        if (cache == null) return;
        // The reflected field is looked up once and kept for later calls.
        if (multiplicador == null) {
            multiplicador = ParameterizedCache.class
                    .getDeclaredField("multiplier");
            multiplicador.setAccessible(true);
        }
        // The multiplier is read and written as a double, scaling whatever value TACZ already
        // computed.
        multiplicador.setDouble(cache, multiplicador.getDouble(cache) * f);
    }

    /**
     * Re-aplica as propriedades da arma em mãos quando a precisão MUDOU.
     */
    public static void atualizar(LivingEntity jogador) {
        int p = pontos(jogador);
        // put returns the previous value. On the first call it is null, so the properties are
        // always refreshed once.
        Integer antes = ULTIMA.put(jogador.getUUID(), p);
        if (antes != null && antes == p) return;

        ItemStack mao = jogador.getMainHandItem();
        if (mao.isEmpty()) return;
        try {
            // Posting the change event makes TACZ rebuild the cache, which fires onPropriedades
            // again with the new points.
            AttachmentPropertyManager.postChangeEvent(jogador, mao);
        } catch (Throwable ignorado) {}
    }
}
