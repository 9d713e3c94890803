package cc.meltavik.modernhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cc.meltavik.modernhud.client.ClientFeedback;
import cc.meltavik.modernhud.config.CommonConfig;
import cc.meltavik.modernhud.config.HudConfig;
import cc.meltavik.modernhud.config.HudPosition;
import cc.meltavik.modernhud.config.WeaponConfig;

import host.Host;
import host.Jogo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ShieldFeedbackTest {
  static Host host;
  static ServerPlayer dev, rival;

  @BeforeAll
  static void start() {
    // panelColor does not parse, so it must fall back to its default. borderColor is valid and
    // must be kept.
    host = Jogo.iniciar(p -> Jogo.escrever(p, "config/modernhud-hud.toml", """
        [feedbackIcon]
        anchor = "TOP_RIGHT"
        offsetX = 10
        offsetY = 20
        [feedbackIconTiming]
        hitIconDurationMs = 3000
        breakIconDurationMs = 1000
        [panel]
        panelColor = "nothex"
        borderColor = "#123456"
        """));
    dev = Jogo.dev();
    rival = host.login("Rival");
    host.tick(2);
  }

  static long sons(String som) {
    return Minecraft.getInstance().getSoundManager().played.stream()
        .filter(s -> s.getLocation().toString().equals("modernhud:" + som)).count();
  }

  /** Absorption effect with {@code pontos} of shield left. */
  static void escudo(LivingEntity e, float pontos) {
    // The effect is added only when it is missing, so later calls only reset the absorption
    // amount.
    if (!e.hasEffect(MobEffects.ABSORPTION)) e.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 6000, 3));
    e.setAbsorptionAmount(pontos);
    host.tick(1);
  }

  static void bater(LivingEntity alvo, Entity atacante, float dano) {
    // Clearing the invulnerability window lets back-to-back hits register. Healing afterwards
    // keeps 30-damage hits from killing.
    alvo.invulnerableTime = 0;
    alvo.hurt(atacante instanceof Player p ? alvo.damageSources().playerAttack(p) : alvo.damageSources().generic(), dano);
    alvo.setHealth(alvo.getMaxHealth());
    host.tick(1);
  }

  @Test
  void hitsAndBreaksOfAShieldReachTheAttackerAndTheVictim() {
    // the local player is the victim of another player: a hit plays armor_hit and starts the hit icon only
    escudo(dev, 16);
    long hit = sons("armor_hit"), brk = sons("absorption_break");
    bater(dev, rival, 1);
    assertEquals(hit + 1, sons("armor_hit"));
    assertTrue(dev.getAbsorptionAmount() < 16 && ClientFeedback.millisSinceHitTrigger() >= 0);
    // broken as the victim: the break sound, but the break icon is for the attacker
    long antes = ClientFeedback.millisSinceBreakTrigger();
    bater(dev, rival, 30);
    assertEquals(brk + 1, sons("absorption_break"));
    long depois = ClientFeedback.millisSinceBreakTrigger();
    // millisSince only grows, so "depois >= antes" means no new break icon started. A negative
    // value means none has ever started.
    assertTrue(antes < 0 ? depois < 0 : depois >= antes);
    // the local player breaks another player's shield: break sound and icon
    escudo(rival, 4);
    bater(rival, dev, 30);
    assertEquals(brk + 2, sons("absorption_break"));
    assertTrue(ClientFeedback.millisSinceBreakTrigger() >= 0);
    // hitting oneself: one packet (as the attacker), not two
    escudo(dev, 16);
    hit = sons("armor_hit");
    bater(dev, dev, 1);
    assertEquals(hit + 1, sons("armor_hit"));
    // the config switches
    CommonConfig.enableHitFeedback = false;
    bater(dev, rival, 1);
    // The hit count stays the same while each switch is off.
    assertEquals(hit + 1, sons("armor_hit"));
    CommonConfig.enableHitFeedback = true;
    CommonConfig.enableBreakFeedback = false;
    brk = sons("absorption_break");
    bater(dev, rival, 30);
    host.tick(2);
    assertEquals(brk, sons("absorption_break"));
    CommonConfig.enableBreakFeedback = true;
    // the victim's own client option
    HudConfig.showFeedbackWhenVictim = false;
    escudo(dev, 16);
    bater(dev, rival, 1);
    assertEquals(hit + 1, sons("armor_hit"));
    HudConfig.showFeedbackWhenVictim = true;
  }

  @Test
  void theAbsorptionEffectEndingClearsTheShield() {
    // removed: absorption zeroed and a break to the victim
    escudo(dev, 16);
    long brk = sons("absorption_break");
    dev.removeEffect(MobEffects.ABSORPTION);
    host.tick(2);
    assertEquals(0f, dev.getAbsorptionAmount());
    assertEquals(brk + 1, sons("absorption_break"));
    // timer runs out while another source keeps room for absorption
    dev.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(20);
    dev.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 3, 1));
    host.tick(6);
    assertEquals(0f, dev.getAbsorptionAmount());
    assertEquals(brk + 2, sons("absorption_break"));
    // option off: the leftover absorption stays
    CommonConfig.clearAbsorptionOnEffectEnd = false;
    dev.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 3, 1));
    host.tick(6);
    // Amplifier 1 gives 4 × 2 = 8 absorption, and that amount stays when the option is off.
    assertEquals(8f, dev.getAbsorptionAmount());
    dev.setAbsorptionAmount(0);
    dev.getAttribute(Attributes.MAX_ABSORPTION).setBaseValue(0);
    CommonConfig.clearAbsorptionOnEffectEnd = true;
    host.tick(2);
  }

  @Test
  void aShieldZeroedOutsideDamageBreaksOnTheNextTickOnce() {
    escudo(dev, 16);
    long brk = sons("absorption_break");
    // Setting absorption to 0 directly involves no damage. The per-tick fallback must report
    // exactly one break.
    dev.setAbsorptionAmount(0);
    host.tick(3);
    assertEquals(brk + 1, sons("absorption_break"));
    // broken by damage in the player's own tick (poison): handled by the damage, not again by the fallback
    escudo(dev, 1);
    dev.addEffect(new MobEffectInstance(MobEffects.POISON, 40, 5));
    host.tick(5);
    dev.removeEffect(MobEffects.POISON);
    // Only one more break sound plays across the 5 ticks of poison.
    assertEquals(brk + 2, sons("absorption_break"));
  }

  @Test
  void everyLoginGetsXaerosFairPlayCode() {
    String code = "system: \u00A7f\u00A7a\u00A7i\u00A7r\u00A7x\u00A7a\u00A7e\u00A7r\u00A7o";
    assertTrue(host.messages(dev).contains(code));
    assertTrue(host.messages(rival).contains(code));
  }

  @Test
  void configsAreWrittenWithDefaultsAndReadBack() throws Exception {
    Path dir = FMLPaths.CONFIGDIR.get();
    String common = Files.readString(dir.resolve("modernhud-common.toml"));
    assertTrue(common.contains("enableHitFeedback = true") && common.contains("clearAbsorptionOnEffectEnd = true"), common);
    assertTrue(Files.readString(dir.resolve("modernhud-weapon.toml")).contains("hudSource = \"MODERNHUD\""));
    assertTrue(Files.readString(dir.resolve("modernhud-hud.toml")).contains("showFeedbackWhenVictim = true"));
    // the edited file's values, a colour that doesn't parse falls back to its default
    assertEquals(HudPosition.TOP_RIGHT, HudConfig.feedbackPosition);
    assertEquals(3000, HudConfig.hitIconDurationMs);
    // The unparseable colour falls back to the default 0x0A0D11, the same value as the weapon
    // panel's default.
    assertEquals(0x0A0D11, HudConfig.panelColor);
    assertEquals(0x123456, HudConfig.borderColor);
    assertEquals(0x0A0D11, WeaponConfig.panelColor);
    var factory = host.mods.get("modernhud").getCustomExtension(IConfigScreenFactory.class).orElseThrow();
    assertInstanceOf(ConfigurationScreen.class, factory.createScreen(host.mods.get("modernhud"), null));
  }

  @Test
  void theFeedbackIconShowsAtItsAnchorAndFadesOut() throws Exception {
    String hit = "modernhud:textures/gui/icon_hit.png", brk = "modernhud:textures/gui/icon_break.png";
    long quebra = ClientFeedback.millisSinceBreakTrigger();
    // Waits until any earlier break icon (1000 ms) has run out, so only the new hit icon is drawn.
    if (quebra >= 0 && quebra < 1000) Thread.sleep(1000 - quebra);
    // a hit as the victim: the hit icon at the TOP_RIGHT anchor (960 - 28 - 10, 20)
    escudo(dev, 16);
    bater(dev, rival, 1);
    var icone = Tela.hud().imagens(hit);
    // The TOP_RIGHT anchor puts the 28 px icon at x = 960 − 28 − 10 = 922, y = 20. Alpha is taken
    // from what was drawn because it fades.
    assertEquals(List.of(new Tela.Imagem(hit, 922, 20, 28, 28, icone.get(0).alfa())), icone);
    // a break as the attacker takes the hit icon's place, and fades out
    escudo(rival, 4);
    bater(rival, dev, 30);
    Tela t = Tela.hud();
    assertEquals(List.of(), t.imagens(hit));
    float alfa = t.imagens(brk).get(0).alfa();
    Thread.sleep(300);
    assertTrue(Tela.hud().imagens(brk).get(0).alfa() < alfa);
    // After 1300 ms in total, past the 1000 ms break duration, the icon is gone.
    Thread.sleep(1000);
    assertEquals(List.of(), Tela.hud().imagens(brk));
  }
}
