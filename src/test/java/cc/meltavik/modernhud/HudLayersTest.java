package cc.meltavik.modernhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lanromex.ui.UiNetwork;

import cc.meltavik.modernhud.client.ModKeybinds;
import cc.meltavik.modernhud.client.WeaponHudOverlay;
import cc.meltavik.modernhud.client.gui.HudEditorScreen;
import cc.meltavik.modernhud.config.HudConfig;
import cc.meltavik.modernhud.config.HudPosition;
import cc.meltavik.modernhud.config.WeaponConfig;
import cc.meltavik.modernhud.config.WeaponHudSource;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.api.item.IAmmo;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.api.item.gun.FireMode;
import com.tacz.guns.config.client.RenderConfig;
import com.tacz.guns.init.ModItems;
import com.tacz.presence.config.PresenceConfig;

import host.Host;
import host.Jogo;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.DisplaySlot;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.ScoreHolder;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.criteria.ObjectiveCriteria;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class HudLayersTest {
  static Host host;
  static ServerPlayer dev;
  static final Minecraft mc = Minecraft.getInstance();
  static final ResourceLocation M4 = ResourceLocation.parse("tacz:m4");

  @BeforeAll
  static void start() {
    // The stored feedback icon starts at BOTTOM_LEFT with offsets (40, 60). The editor test drags
    // it from there.
    host = Jogo.iniciar(p -> {
      Jogo.escrever(p, "tacz/pack/data/tacz/index/guns/m4.json", "{\"type\": \"rifle\"}");
      Jogo.escrever(p, "tacz/pack/data/tacz/data/guns/m4.json",
          "{\"ammo\": \"tacz:556\", \"ammo_amount\": 30, \"fire_mode\": [\"auto\", \"semi\", \"burst\"]}");
      Jogo.escrever(p, "tacz/pack/assets/tacz/display/guns/m4.json", "{\"hud\": \"tacz:gun/hud/m4\"}");
      Jogo.escrever(p, "config/modernhud-hud.toml", "[feedbackIcon]\nanchor = \"BOTTOM_LEFT\"\noffsetX = 40\noffsetY = 60\n");
    });
    dev = Jogo.dev();
  }

  /**
   * Puts an M4 on automatic with "pente" rounds loaded in slot 0. It also places "reserva" rounds
   * of its 5.56 ammo in slot 5.
   */
  static void arma(int pente, int reserva) {
    dev.getInventory().clearContent();
    ItemStack gun = new ItemStack(ModItems.MODERN_KINETIC_GUN.get());
    IGun g = IGun.getIGunOrNull(gun);
    g.setGunId(gun, M4);
    g.setFireMode(gun, FireMode.AUTO);
    g.setCurrentAmmoCount(gun, pente);
    dev.getInventory().setItem(0, gun);
    if (reserva > 0) {
      ItemStack ammo = new ItemStack(ModItems.AMMO.get(), reserva);
      ((IAmmo) ammo.getItem()).setAmmoId(ammo, ResourceLocation.parse("tacz:556"));
      dev.getInventory().setItem(5, ammo);
    }
    dev.getInventory().selected = 0;
    host.tick(2);
    try {
      Thread.sleep(60); // TaczCompat keeps ammo counts 50 ms
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Binds the mapping to the key first, then sends a press and a release so the key registers as
   * one click.
   */
  static void tecla(KeyMapping k, int glfw) {
    k.setKey(InputConstants.Type.KEYSYM.getOrCreate(glfw));
    mc.keyboardHandler.keyPress(0, glfw, 0, 1, 0);
    mc.keyboardHandler.keyPress(0, glfw, 0, 0, 0);
    host.tick(1);
  }

  /**
   * Reads the value from the file on disk, so the checks prove what was saved.
   */
  static String toml(String arquivo, String chave) throws Exception {
    Config c = new TomlParser().parse(Files.readString(FMLPaths.CONFIGDIR.get().resolve(arquivo)));
    return String.valueOf((Object) c.get(chave));
  }

  @Test
  void theEightLayersAreRegisteredInOrder() {
    List<String> ids = mc.getGuiLayers().layers().stream().map(l -> l.name().toString())
        .filter(id -> id.startsWith("modernhud:")).toList();
    assertEquals(List.of("modernhud:player_hud", "modernhud:team_hud", "modernhud:feedback_icon", "modernhud:weapon_hud",
        "modernhud:ammo_alert", "modernhud:compass", "modernhud:sidebar", "modernhud:minimap_frame"), ids);
  }

  @Test
  void teammatesOfTheScoreboardTeamAreListedByName() {
    ServerPlayer caio = host.login("Caio"), bia = host.login("Bia"), zeca = host.login("Zeca");
    Scoreboard sb = host.server.getScoreboard();
    PlayerTeam azul = sb.addPlayerTeam("azul");
    for (ServerPlayer p : List.of(dev, caio, bia)) sb.addPlayerToTeam(p.getScoreboardName(), azul);
    host.tick(2);
    List<String> nomes = Tela.hud().textos().stream().filter(List.of("Caio", "Bia", "Zeca", "Dev")::contains).toList();
    // Only the teammates are listed, sorted by name. Dev leaves himself out, and Zeca is on no
    // team.
    assertEquals(List.of("Bia", "Caio"), nomes);
    sb.removePlayerTeam(azul);
  }

  @Test
  void theWeaponPanelShowsTheGunInHand() {
    arma(30, 90);
    Tela t = Tela.hud();
    // the 160x60 frame at the bottom right, 8 px in: the ammo "030 | 090" (leading zeros dimmed apart) inside it
    assertEquals(540 - 60 - 8, WeaponHudOverlay.panelTopScreen);
    assertTrue(t.textos().containsAll(List.of("30", "90", " | ")), t.textos().toString());
    for (String s : List.of("30", "90", " | "))
      assertTrue(t.texto(s).x() >= WeaponHudOverlay.ammoLeftScreen && t.texto(s).x() < 952 && t.texto(s).y() >= 472 && t.texto(s).y() < 532, s);
    assertEquals(1, t.imagens("tacz:textures/gun/hud/m4.png").size());
    for (String m : List.of("semi", "auto", "burst"))
      assertTrue(t.imagens("modernhud:textures/hud/fire_mode_" + m + ".png").stream().anyMatch(i -> i.w() == 9), m);
    // the fire type flash after picking the gun up
    assertTrue(t.textos().contains(I18n.get("modernhud.hud.mode_auto")));
    assertNull(t.texto(I18n.get("modernhud.hud.low_ammo")));
    dev.getInventory().clearContent();
    host.tick(2);
  }

  @Test
  void ammoAlertsSayWhatToDoUnderTheCrosshair() {
    // An empty magazine with reserve shows "reload", nothing at all shows "no ammo", and 5 of 30
    // rounds shows "low ammo".
    String[][] casos = {{"0", "90", "modernhud.hud.reload"}, {"0", "0", "modernhud.hud.no_ammo"}, {"5", "90", "modernhud.hud.low_ammo"}};
    for (String[] c : casos) {
      arma(Integer.parseInt(c[0]), Integer.parseInt(c[1]));
      Tela.Texto alerta = Tela.hud().texto(I18n.get(c[2]));
      assertNotNull(alerta, c[2]);
      // The alert is centred horizontally at 480 and drawn 55 px below the screen centre (270).
      assertEquals(480 - mc.font.width(alerta.texto()) / 2, alerta.x(), 1);
      assertEquals(270 + 55, alerta.y(), 1);
    }
    // At 20 of 30 rounds no alert is shown.
    arma(20, 90);
    for (String[] c : casos) assertNull(Tela.hud().texto(I18n.get(c[2])));
    dev.getInventory().clearContent();
    host.tick(2);
  }

  @Test
  void theCompassShowsHeadingMarkersAndBossBanners() {
    // Yaw 0 faces +Z, which reads as S 180. The marker at z + 40 is therefore straight ahead.
    dev.setYRot(0);
    host.tick(1);
    Tela.Texto rumo = Tela.hud().texto("S 180");
    assertNotNull(rumo);
    // a journal marker straight ahead takes the biome box, with the pin hint under it
    String json = "{\"marcas\": [{\"id\": \"npc:posto\", \"nome\": \"Posto\", \"icone\": \"npc\", \"x\": %d, \"y\": %d, \"z\": %d, \"cor\": 0}],"
        + " \"pousos\": [], \"extracoes\": []}";
    PacketDistributor.sendToPlayer(dev, new UiNetwork.Marcadores(json.formatted(dev.getBlockX(), dev.getBlockY(), dev.getBlockZ() + 40)));
    host.tick(1);
    Tela t = Tela.hud();
    assertTrue(t.textos().stream().anyMatch(s -> s.startsWith("NPC  •  Posto  •  ")), t.textos().toString());
    assertTrue(t.textos().stream().anyMatch(s -> s.endsWith("para fixar o marcador")));
    // a boss event: its banner is drawn first and the compass moves down under it
    UUID id = UUID.randomUUID();
    mc.gui.getBossOverlay().add(new LerpingBossEvent(id, Component.literal("Dragão"), 0.5f, BossEvent.BossBarColor.RED,
        BossEvent.BossBarOverlay.PROGRESS));
    t = Tela.hud();
    assertNotNull(t.texto("Dragão"));
    // A boss bar pushes the compass 17 px down.
    assertEquals(rumo.y() + 17, t.texto("S 180").y());
  }

  @Test
  void theSidebarListsScoresHighestFirst() {
    Scoreboard sb = host.server.getScoreboard();
    Objective pontos = sb.addObjective("pontos", ObjectiveCriteria.DUMMY, Component.literal("Pontos"), ObjectiveCriteria.RenderType.INTEGER, true, null);
    // "#oculto" has the top score but is hidden. Paulo, at 0, would be the 16th line and is cut.
    // Ties are ordered by name.
    String[] nomes = {"ana", "Bruno", "carla", "#oculto", "Duda", "Eva", "Fabio", "Gil", "Hugo", "Iris", "Joao", "Kai", "Lia", "Mia", "Nei", "Ona", "Paulo"};
    int[] valores = {5, 9, 5, 99, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0};
    for (int i = 0; i < nomes.length; i++) sb.getOrCreatePlayerScore(ScoreHolder.forNameOnly(nomes[i]), pontos).set(valores[i]);
    sb.setDisplayObjective(DisplaySlot.SIDEBAR, pontos);
    host.tick(1);
    List<String> linhas = Tela.hud().textos().stream().filter(List.of(nomes)::contains).toList();
    assertEquals(List.of("Bruno", "ana", "carla", "Duda", "Eva", "Fabio", "Gil", "Hugo", "Iris", "Joao", "Kai", "Lia", "Mia", "Nei", "Ona"), linhas);
    // the objective of the player's team colour wins over the sidebar's
    Objective time = sb.addObjective("time", ObjectiveCriteria.DUMMY, Component.literal("Time"), ObjectiveCriteria.RenderType.INTEGER, true, null);
    sb.getOrCreatePlayerScore(ScoreHolder.forNameOnly("Dev"), time).set(3);
    PlayerTeam vermelho = sb.addPlayerTeam("vermelho");
    vermelho.setColor(ChatFormatting.RED);
    sb.addPlayerToTeam("Dev", vermelho);
    // The team-colour slot overrides the sidebar for players on a red team.
    sb.setDisplayObjective(DisplaySlot.TEAM_RED, time);
    host.tick(1);
    Tela t = Tela.hud();
    assertNotNull(t.texto("Time"));
    assertNull(t.texto("Pontos"));
    sb.removePlayerTeam(vermelho);
    sb.setDisplayObjective(DisplaySlot.SIDEBAR, null);
  }

  @Test
  void theEditorKeyOpensTheEditorWhereDraggingPlacesTheIcon() throws Exception {
    tecla(ModKeybinds.OPEN_HUD_EDITOR, GLFW.GLFW_KEY_H);
    assertInstanceOf(HudEditorScreen.class, mc.screen);
    // the box starts at the stored offsets (40, 60); window pixels are twice the GUI's
    mc.mouseHandler.onMove(0, 90, 130);
    mc.mouseHandler.onPress(0, 0, 1, 0);
    // Dragging by (200, 80) window pixels moves the box (100, 40) GUI pixels, to (140, 100), and
    // switches the anchor to CUSTOM.
    mc.mouseHandler.onMove(0, 290, 210);
    assertEquals(HudPosition.CUSTOM, HudConfig.feedbackPosition);
    assertEquals(List.of(140, 100), List.of(HudConfig.feedbackOffsetX, HudConfig.feedbackOffsetY));
    mc.mouseHandler.onMove(0, 5000, 5000);
    mc.mouseHandler.onPress(0, 0, 0, 0);
    // A drag far off screen clamps the 28 px icon to (960 − 28, 540 − 28).
    assertEquals(List.of(960 - 28, 540 - 28), List.of(HudConfig.feedbackOffsetX, HudConfig.feedbackOffsetY));
    // Nothing is written while the editor is open. The file changes only when Escape closes it.
    assertEquals("BOTTOM_LEFT", toml("modernhud-hud.toml", "feedbackIcon.anchor"));
    mc.keyboardHandler.keyPress(0, GLFW.GLFW_KEY_ESCAPE, 0, 1, 0);
    host.tick(1);
    assertNull(mc.screen);
    assertEquals("CUSTOM", toml("modernhud-hud.toml", "feedbackIcon.anchor"));
    assertEquals("932 512", toml("modernhud-hud.toml", "feedbackIcon.offsetX") + " " + toml("modernhud-hud.toml", "feedbackIcon.offsetY"));
  }

  @Test
  void theToggleKeyCyclesTheWeaponHudSourceAndSavesIt() throws Exception {
    arma(30, 90);
    // Each press steps through TACZ_HUD, then TACZ_P_HUD, then back to MODERNHUD.
    WeaponHudSource[] ciclo = {WeaponHudSource.TACZ_HUD, WeaponHudSource.TACZ_P_HUD, WeaponHudSource.MODERNHUD};
    for (WeaponHudSource fonte : ciclo) {
      tecla(ModKeybinds.TOGGLE_WEAPON_HUD, GLFW.GLFW_KEY_J);
      assertEquals(fonte, WeaponConfig.preferredHudSource);
      assertEquals(fonte.name(), toml("modernhud-weapon.toml", "general.hudSource"));
      boolean nosso = fonte == WeaponHudSource.MODERNHUD;
      // TaCZ's own gun HUD is enabled exactly when modernhud is not the source.
      assertEquals(!nosso, RenderConfig.GUN_HUD_ENABLE.get());
      assertEquals(nosso, Tela.hud().imagens("tacz:textures/gun/hud/m4.png").size() == 1);
      if (!nosso) assertEquals(fonte.name(), PresenceConfig.GUN_HUD_TYPE.get().name());
    }
    dev.getInventory().clearContent();
    host.tick(2);
  }
}
