package br.com.lanromex.ui.companheiro;

import static org.junit.jupiter.api.Assertions.*;

import br.com.lanromex.ui.client.EngramaRender;
import br.com.lanromex.ui.inv.InvServer;
import br.com.lanromex.ui.inv.Pets;
import host.Host;
import host.Jogo;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.IronGolemRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import org.junit.jupiter.api.Test;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

/** Registros, /pet, /companheiro e a manutenção dos pets (inventário DayZ ligado), longe do abrigo. */
class CompanheiroTest {
    /**
     * The server is shared by the whole class. The inventory is on, and the shelter file cannot be
     * parsed, so every test runs with the shelter off.
     */
    static final Host H = Jogo.iniciar(p -> {
        Jogo.escrever(p, "config/rizomaui/inventario.json", "{\"ativo\": true}");
        Jogo.escrever(p, "config/rizomaui/abrigo.json", "{ruim"); // ilegível: abrigo desligado
        // Um mundo salvo por uma versão antiga: companheiro e nave gravados em disco, e uma galinha comum.
        ListTag l = new ListTag();
        // One entity of each kind is written into the overworld entity file at (3, 64, -30). Only
        // the chicken should exist there once the world is loaded.
        for (String id : List.of("rizomaui:companheiro", "rizomaui:nave", "minecraft:chicken")) {
            CompoundTag t = new CompoundTag();
            t.putString("id", id);
            t.putDouble("PosX", 3); t.putDouble("PosY", 64); t.putDouble("PosZ", -30);
            l.add(t);
        }
        CompoundTag raiz = new CompoundTag();
        raiz.put("Entities", l);
        java.nio.file.Files.createDirectories(p.resolve("world/entities"));
        // This is saved in compressed form, as the level's entity file. The disk test checks a box
        // around this exact spot.
        NbtIo.writeCompressed(raiz, p.resolve("world/entities/overworld.dat"));
    });

    /**
     * Each test logs in its own player hundreds of blocks from the others, so pets, warnings and
     * messages from one test stay out of another's results.
     */
    static ServerPlayer entrar(String nome, double x, double z) {
        ServerPlayer p = H.login(nome);
        p.teleportTo(p.serverLevel(), x, 64, z, 0, 0);
        return p;
    }

    /**
     * The search box is the player's block grown by 1000 horizontally and 300 vertically. A pet
     * counts only when its owner id equals this player's entity id, so other players' pets are
     * ignored.
     */
    static List<CompanheiroEntity> pets(ServerPlayer p) {
        return p.serverLevel().getEntitiesOfClass(CompanheiroEntity.class, new AABB(p.blockPosition()).inflate(1000, 300, 1000),
                c -> c.donoId() == p.getId());
    }

    /**
     * "On the head" means within 1.5 blocks of the top of the player's box. The check compares
     * squared distances, so the limit is 2.25.
     */
    static boolean naCabeca(Entity pet, ServerPlayer p) {
        return pet.distanceToSqr(p.getX(), p.getY() + p.getBbHeight(), p.getZ()) < 1.5 * 1.5;
    }

    /**
     * This returns an empty string when no message arrived, so a failed assertEquals shows a diff
     * instead of throwing an index error.
     */
    static String ultima(ServerPlayer p) {
        List<String> m = H.messages(p);
        return m.isEmpty() ? "" : m.get(m.size() - 1);
    }

    @Test
    void registrosDasEntidadesDoItemEDosRenderers() {
        EntityType<?> comp = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("rizomaui:companheiro"));
        EntityType<?> nave = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("rizomaui:nave"));
        assertEquals(0.4f, comp.getWidth());
        // Ships cannot be serialized, which is why the ship saved in the setup does not come back.
        assertFalse(nave.canSerialize());
        ServerLevel level = Jogo.dev().serverLevel();
        var aldeao = (AldeaoEntity) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("rizomaui:aldeao")).create(level);
        var golem = (GolemTristeEntity) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("rizomaui:golem_triste")).create(level);
        assertEquals(0.5, aldeao.getAttributeValue(Attributes.MOVEMENT_SPEED));
        assertEquals(32.0, aldeao.getAttributeValue(Attributes.FOLLOW_RANGE));
        assertEquals(100.0, golem.getAttributeValue(Attributes.MAX_HEALTH));
        var engrama = BuiltInRegistries.ITEM.get(ResourceLocation.parse("rizomaui:engrama"));
        assertEquals(16, new net.minecraft.world.item.ItemStack(engrama).getMaxStackSize());
        var render = Minecraft.getInstance().getEntityRenderDispatcher();
        assertInstanceOf(GeoEntityRenderer.class, render.getRenderer(comp.create(level)));
        assertInstanceOf(GeoEntityRenderer.class, render.getRenderer(nave.create(level)));
        assertEquals("AldeaoRender", render.getRenderer(aldeao).getClass().getSimpleName());
        assertInstanceOf(IronGolemRenderer.class, render.getRenderer(golem));
        assertInstanceOf(EngramaRender.class, IClientItemExtensions.of(engrama).getCustomRenderer());
    }

    @Test
    void petVaiParaOSlotPetETipoDesconhecidoListaOsTipos() {
        ServerPlayer ana = entrar("Ana", -300, 0);
        H.command(ana, "pet dragao 1");
        // An unknown type only lists the valid types and leaves the PET slot empty.
        assertEquals("system: §c✖ Tipos: lanterna, corvo, cubo, fantasma.", ultima(ana));
        assertTrue(InvServer.pet(ana).isEmpty());
        H.command(ana, "pet corvo 3");
        assertEquals("system: §a✔ Pet Corvo entregue (veja o slot PET).", ultima(ana));
        // Types are numbered in the listed order: lanterna 0, corvo 1, cubo 2.
        assertEquals(1, Pets.tipo(InvServer.pet(ana)));
        assertEquals(3, Pets.raridade(InvServer.pet(ana)));
        H.tick(10); // o pet do slot ganha corpo
        assertEquals(List.of(1), pets(ana).stream().map(CompanheiroEntity::tipo).toList());
    }

    @Test
    void companheiroEscolhidoNasceEnenhumOGuardaComAVisaoNoturna() {
        ServerPlayer bia = entrar("Bia", -300, 300);
        H.command(bia, "companheiro dragao");
        assertEquals("system: §c✖ Use: lanterna, corvo, cubo, fantasma ou nenhum.", ultima(bia));
        H.command(bia, "companheiro lanterna");
        assertEquals("system: §a✔ Companheiro: §flanterna", ultima(bia));
        assertEquals("lanterna", bia.getPersistentData().getString("lanromex_companheiro"));
        // Unlike /pet, /companheiro gives the pet a body at once, without any ticks.
        assertEquals(List.of(0), pets(bia).stream().map(CompanheiroEntity::tipo).toList());
        H.tick(10);
        assertTrue(bia.hasEffect(MobEffects.NIGHT_VISION)); // a lanterna dá visão noturna
        // After 10 ticks the night vision must still have at least 260 ticks (13 s) left.
        assertTrue(bia.getEffect(MobEffects.NIGHT_VISION).getDuration() >= 260);
        H.command(bia, "companheiro nenhum");
        assertEquals("system: §7Companheiro guardado.", ultima(bia));
        assertFalse(bia.getPersistentData().contains("lanromex_companheiro"));
        assertFalse(bia.hasEffect(MobEffects.NIGHT_VISION));
        // Putting the companion away removes the effect at once, but the body is checked only
        // after 20 ticks.
        H.tick(20);
        assertEquals(List.of(), pets(bia));
    }

    @Test
    void umPetPorJogadorQueSegueOdonoETeleportaSeFicaPraTras() {
        ServerPlayer cid = entrar("Cid", -300, -300);
        H.command(cid, "pet cubo 0");
        H.command(cid, "companheiro fantasma"); // o slot PET manda: continua cubo
        H.tick(30);
        List<CompanheiroEntity> meus = pets(cid);
        assertEquals(1, meus.size());
        CompanheiroEntity pet = meus.get(0);
        assertEquals(2, pet.tipo());
        assertTrue(naCabeca(pet, cid));
        cid.teleportTo(cid.serverLevel(), -300, 64, -310, 0, 0); // 10 blocos: vai voando
        H.tick(1);
        assertFalse(pet.isInvisible());
        // One tick after a 10-block jump the pet is still more than 5 blocks away, so it flew
        // instead of teleporting.
        assertTrue(pet.distanceToSqr(cid) > 5 * 5);
        H.tick(20);
        assertTrue(naCabeca(pet, cid));
        cid.teleportTo(cid.serverLevel(), -300, 64, -400, 0, 0); // 90 blocos: some e reaparece ao lado
        H.tick(1);
        // At 90 blocks the pet appears by the head within one tick and stays hidden for a few
        // ticks. Reverse portal particles mark the jump.
        assertTrue(pet.isInvisible());
        assertTrue(naCabeca(pet, cid));
        assertTrue(cid.serverLevel().events.stream().anyMatch(e -> e.startsWith("particle minecraft:reverse_portal")));
        H.tick(5);
        assertFalse(pet.isInvisible());
        // It is still the same single entity: teleporting moves the pet instead of spawning
        // another.
        assertEquals(List.of(pet), pets(cid));
        H.server.getPlayerList().remove(cid); // sair do jogo leva o pet junto
        assertTrue(pet.isRemoved());
    }

    @Test
    void corvoAvisaOJogadorMaisPertoComDirecao() {
        ServerPlayer dan = entrar("Dan", 300, 0);
        H.command(dan, "pet corvo 1");
        ServerPlayer longe = entrar("Longe", 300, 40);  // a 40 m: fora do alcance
        ServerPlayer criativo = entrar("Criativo", 300, 5);
        criativo.setGameMode(GameType.CREATIVE);          // criativo não conta
        H.tick(30);
        // Neither the player 40 m away nor the creative one 5 m away triggers the raven.
        assertTrue(H.messages(dan).stream().noneMatch(m -> m.contains("Corvo:")));
        ServerPlayer eva = entrar("Eva", 300, 12);        // 12 m ao sul
        H.tick(20);
        List<String> avisos = H.messages(dan).stream().filter(m -> m.startsWith("actionbar: §c☠ Corvo:")).toList();
        assertEquals(List.of("actionbar: §c☠ Corvo: jogador a 12 m · sul"), avisos); // um aviso a cada 4 s
        assertNotNull(longe);
        assertNotNull(eva);
    }

    @Test
    void fantasminhaAvisaMonstrosVisiveisPerto() {
        ServerPlayer fab = entrar("Fab", 300, 300);
        H.command(fab, "pet fantasma 2");
        ServerLevel level = fab.serverLevel();
        Zombie invisivel = EntityType.ZOMBIE.create(level);
        // An invisible zombie 3 blocks east and the mod's villager 3 blocks south must both go
        // unreported.
        invisivel.moveTo(303, 64, 300);
        invisivel.setInvisible(true);
        level.addFreshEntity(invisivel);
        AldeaoEntity aldeao = Registro.ALDEAO.get().create(level);
        aldeao.moveTo(300, 64, 303);
        level.addFreshEntity(aldeao);
        H.tick(30);
        assertTrue(H.messages(fab).stream().noneMatch(m -> m.contains("✦ Fantasminha")));
        // Two visible zombies stand at 5 and 9 blocks east. The warning counts both and gives the
        // nearer distance.
        for (int dx : new int[]{5, 9}) {
            Zombie z = EntityType.ZOMBIE.create(level);
            z.moveTo(300 + dx, 64, 300);
            level.addFreshEntity(z);
        }
        H.tick(20);
        assertEquals(List.of("actionbar: §b✦ Fantasminha: 2 monstros a 5 m · leste"),
                H.messages(fab).stream().filter(m -> m.contains("✦ Fantasminha")).toList());
    }

    @Test
    void cuboDaMaisCincoPorCentoDeDanoAoDono() {
        // The players are 20 blocks apart, so each one hits only their own chicken. Hal has no
        // companion and sets the baseline damage.
        ServerPlayer gil = entrar("Gil", 0, -300), hal = entrar("Hal", 20, -300);
        H.command(gil, "companheiro cubo");
        H.tick(40);
        float[] vida = new float[2];
        int i = 0;
        for (ServerPlayer p : List.of(gil, hal)) {
            Chicken g = EntityType.CHICKEN.create(p.serverLevel());
            g.moveTo(p.getX() + 1, 64, p.getZ());
            p.serverLevel().addFreshEntity(g);
            p.attack(g);
            vida[i++] = g.getMaxHealth() - g.getHealth();
        }
        // Gil's damage must be exactly 1.05 times Hal's; for example, 2.0 becomes 2.1.
        assertEquals(vida[1] * 1.05f, vida[0], 1e-4);
        // This rules out both sides dealing zero, which would pass the ratio check trivially.
        assertTrue(vida[1] > 0);
    }

    @Test
    void companheirosENavesGravadosEmDiscoNaoVoltam() {
        ServerLevel level = Jogo.dev().serverLevel();
        // The box spans about one block around (3, 64, -30), where the setup wrote all three
        // entities.
        List<Entity> doDisco = level.getEntities((Entity) null, new AABB(2, 63, -31, 4, 66, -29));
        assertEquals(List.of(EntityType.CHICKEN), doDisco.stream().map(Entity::getType).toList());
    }

    @Test
    void navesJsonPadraoEAbrigoIlegivelDesligado() throws Exception {
        String naves = java.nio.file.Files.readString(H.server.getServerDirectory().resolve("config/rizomaui/naves.json"));
        // No naves.json was written in the setup, so these are values from the default file.
        assertTrue(naves.contains("\"ativo\": true,") && naves.contains("\"chanceEsquadrilha\": 0.35") && naves.contains("\"nivelLevitacao\": 4"));
        ServerPlayer ivo = entrar("Ivo", 30, 190); // dentro da área padrão do abrigo, que está desligado
        H.command(ivo, "companheiro corvo");
        // The pet is checked three times over 90 ticks, so one that drifts off after the first
        // check still fails.
        for (int i = 0; i < 3; i++) {
            H.tick(30);
            assertTrue(naCabeca(pets(ivo).get(0), ivo)); // segue o dono em vez de viver na área
        }
    }
}
