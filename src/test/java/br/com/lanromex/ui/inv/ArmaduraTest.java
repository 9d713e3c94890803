package br.com.lanromex.ui.inv;

import static br.com.lanromex.ui.client.Aberto.*;
import static br.com.lanromex.ui.client.Cliques.*;
import static org.junit.jupiter.api.Assertions.*;

import com.tacz.guns.api.GunProperties;
import com.tacz.guns.api.entity.IGunOperator;
import com.tacz.guns.api.item.builder.GunItemBuilder;
import com.tacz.guns.resource.pojo.data.gun.InaccuracyType;
import host.*;
import java.util.*;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.*;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.*;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Armour stamps, the worn set's speed, load and warnings, its damage/heal bonuses, and precision on TaCZ guns. */
class ArmaduraTest {
    /**
     * Only the armour config is written.
     */
    static final Host HOST = Jogo.iniciar(p -> {
        Jogo.escrever(p, "config/rizomaui/armaduras.json", "{\"ativo\":true}"); // o inventário DayZ (e a vida 100) fica desligado
        // Gun packs for the precision test: ak47 has weight 10, stand inaccuracy 2 and aim
        // inaccuracy 1; glock_17 has weight 4.
        Jogo.escrever(p, "tacz/teste/data/tacz/index/guns/ak47.json", "{\"type\":\"rifle\"}");
        Jogo.escrever(p, "tacz/teste/data/tacz/data/guns/ak47.json", "{\"weight\":10,\"inaccuracy\":{\"stand\":2,\"aim\":1}}");
        Jogo.escrever(p, "tacz/teste/data/tacz/index/guns/glock_17.json", "{\"type\":\"pistol\"}");
        Jogo.escrever(p, "tacz/teste/data/tacz/data/guns/glock_17.json", "{\"weight\":4}");
    });
    /**
     * Each new player stands 100 blocks further along x, at a block centre, so players stay apart.
     */
    static int n;

    static ServerPlayer jogador() {
        return br.com.lanromex.ui.client.Aberto.jogador("J" + n, 100 * ++n + 0.5, 0.5);
    }

    static CompoundTag carimbo(ItemStack s) {
        // The stamp is the compound under ArmaduraServer.TAG inside the item's custom data.
        return s.get(DataComponents.CUSTOM_DATA).copyTag().getCompound(ArmaduraServer.TAG);
    }

    static double velocidade(ServerPlayer p, String id) {
        AttributeModifier m = p.getAttribute(Attributes.MOVEMENT_SPEED).getModifier(ResourceLocation.parse("rizomaui:armadura_" + id));
        // A missing modifier reads as 0.
        return m == null ? 0 : m.amount();
    }

    /** The armour stats' own factor: last damage or healing after their listeners over before them. */
    static float razao(List<float[]> l) {
        // This divides the last entry's second value by its first; for example, 10 in and 5 out
        // gives 0.5.
        return ultimo(l)[1] / ultimo(l)[0];
    }

    @Test
    void pecasGanhamOCarimboDaArmadura() {
        ServerPlayer p = jogador();
        p.getInventory().items.set(9, item("rizomamc:scout_helmet"));
        p.getInventory().items.set(10, exotico(item("rizomamc:atf_vest_chestplate")));
        HOST.tick(41);
        CompoundTag a = carimbo(p.getInventory().items.get(9)), b = carimbo(p.getInventory().items.get(10));
        // The scout helmet is light, 0.8 kg and common. The exotic vest is heavy, 8 kg and rarity
        // 4.
        assertEquals(List.of("scout", "leve", 0.8f, 0), List.of(a.getString("conj"), a.getString("classe"), a.getFloat("peso"), a.getInt("raridade")));
        assertEquals(List.of("atf_vest", "pesada", 8.0f, 4), List.of(b.getString("conj"), b.getString("classe"), b.getFloat("peso"), b.getInt("raridade")));
        assertTrue(Set.of("blindado", "brutamontes", "batedor", "atirador", "sobrevivente", "mula").contains(a.getString("arq")));
        int soma = 0;
        for (String s : ArmaduraServer.ATRIBUTOS) soma += a.getInt(s);
        // Common pieces roll 15 points ± 4.
        assertTrue(soma >= 11 && soma <= 19, "comum: 15 pontos ± o sorteio: " + a);
        assertTrue(a.getInt("blind") >= 5 && a.getInt("blind") <= 6, "blindagem de capacete leve comum: " + a);
    }

    @Test
    void conjuntoVestidoDaVelocidadeCargaEAvisos() {
        ServerPlayer p = jogador();
        vestir(p, "scout", "mob", 10, 8f);
        assertEquals(0.045, velocidade(p, "mobilidade"), 1e-9, "mobilidade 40 + 5 do conjunto: 0,1% por ponto");
        // 32 kg against a 20 kg limit is 12 kg × -2% = -0.24.
        assertEquals(-0.24, velocidade(p, "carga"), 1e-6, "32 kg com limite de 20: -2% por kg");
        assertEquals(0, velocidade(p, "scout"));
        p.setShiftKeyDown(true);
        HOST.tick(200);
        assertEquals(0.1, velocidade(p, "scout"), 1e-9, "conjunto scout agachado: +10%");
        assertTrue(HOST.messages(p).contains("actionbar: §c⚠ Pesado demais: 32,0 / 20 kg"));

        ServerPlayer q = jogador();
        vestir(q, "x", "mob", 10, 1f, 4, 4);
        HOST.tick(200);
        assertTrue(HOST.messages(q).contains("actionbar: §6⚠ Só 1 exótico vale por vez: o outro está sem efeito"));
        assertEquals(0.03, velocidade(q, "mobilidade"), 1e-9, "o 2º exótico não conta");
        assertEquals(0, velocidade(q, "carga"));
    }

    @Test
    void conjuntosMudamDanoRecebidoECausadoCuraERemedios() {
        ServerPlayer blindado = jogador(), atacante = jogador(), alvo = jogador();
        vestir(blindado, "x", "res", 25, 1f);
        atacante.attack(blindado);
        assertEquals(0.5f, razao(DANO), 1e-5, "resistência 100: metade do dano");

        vestir(atacante, "attacker", "rec", 0, 1f);
        atacante.attack(alvo);
        // 1.15 × 1.015 = 1.16725.
        assertEquals(1.15f * 1.015f, razao(DANO), 1e-5, "conjunto attacker: +15% (e força 5 do par: +1,5%)");
        assertTrue(alvo.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));

        ServerPlayer scout = jogador();
        vestir(scout, "scout", "rec", 0, 1f);
        cair(scout, 8);
        assertEquals(0.5f, razao(DANO), 1e-5, "conjunto scout: metade do dano de queda");

        ServerPlayer quimico = jogador();
        vestir(quimico, "armored_chemical", "rec", 0, 1f);
        quimico.addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        explosao(quimico, 1, 1);
        // 0.85 × 0.975 = 0.82875.
        assertEquals(0.85f * 0.975f, razao(DANO), 1e-5, "armored chemical: -15% em explosão (e resistência 5 do par)");
        HOST.tick(20);
        assertFalse(quimico.hasEffect(MobEffects.POISON), "conjunto químico cura o veneno");

        ServerPlayer medico = jogador();
        vestir(medico, "medical", "rec", 25, 1f);
        medico.setHealth(10);
        // The list is cleared so only heals in the next 20 ticks count.
        CURA.clear();
        HOST.tick(20);
        assertEquals(1, CURA.size(), "regeneração da armadura: 1 vez por segundo");
        assertEquals(0.5f, CURA.get(0)[0], 1e-5, "recuperação 100: meio ponto");
        assertEquals(1.25f, razao(CURA), 1e-5, "conjunto medical: +25% de cura");
    }

    @Test
    void precisaoVestidaReduzRecuoDispersaoEPesoDaArmaNaMao() {
        ServerPlayer p = jogador();
        p.setItemSlot(EquipmentSlot.MAINHAND, GunItemBuilder.create().setId(ResourceLocation.parse("tacz:ak47")).build(p.registryAccess()));
        vestir(p, "x", "pre", 25, 1f);
        var cache = IGunOperator.fromLivingEntity(p).getCacheProperty();
        // 10 × 0.7 = 7, stand inaccuracy 2 × 0.75 = 1.5, and aim inaccuracy 1 × 0.75 = 0.75.
        assertEquals(7f, cache.getCache(GunProperties.WEIGHT), 1e-5, "precisão 100: -30% de peso");
        assertEquals(1.5f, cache.getCache(GunProperties.INACCURACY).get(InaccuracyType.STAND), 1e-5, "-25% de dispersão");
        assertEquals(0.75f, cache.getCache(GunProperties.AIM_INACCURACY).get(InaccuracyType.AIM), 1e-5);
        assertEquals(0.7, cache.getCache(GunProperties.RECOIL).left().eval(1), 1e-5, "-30% de recuo");
        assertEquals(0.7, cache.getCache(GunProperties.RECOIL).right().eval(1), 1e-5);
        p.setItemSlot(EquipmentSlot.MAINHAND, GunItemBuilder.create().setId(ResourceLocation.parse("tacz:glock_17")).build(p.registryAccess()));
        HOST.tick(1);
        // After one tick the glock's 4 × 0.7 = 2.8 is applied.
        assertEquals(2.8f, IGunOperator.fromLivingEntity(p).getCacheProperty().getCache(GunProperties.WEIGHT), 1e-5, "a arma trocada também");
        // Indices 2 to 5 are FEET, LEGS, CHEST and HEAD, so both hands and BODY are kept.
        for (int i = 2; i < 6; i++) p.setItemSlot(EquipmentSlot.values()[i], ItemStack.EMPTY);
        HOST.tick(20);
        assertEquals(4f, IGunOperator.fromLivingEntity(p).getCacheProperty().getCache(GunProperties.WEIGHT), 1e-5, "sem a precisão a arma volta ao normal");
        vestir(p, "x", "res", 0, 1f);
        assertTrue(p.getAttributeValue(Attributes.ARMOR) > 0, "sem a blindagem (vida desligada) a armadura vanilla vale");
    }
}
