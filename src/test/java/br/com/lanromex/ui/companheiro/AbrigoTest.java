package br.com.lanromex.ui.companheiro;

import static org.junit.jupiter.api.Assertions.*;

import host.Host;
import host.Jogo;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** A vida do abrigo (bichos, pets soltos, aldeões, golem) e as flores do golem. */
class AbrigoTest {
    static final Host H = Jogo.iniciar(p -> {
        // The shelter spans blocks 10..40 on x and z and 64..75 on y. Pets roam a wider 0..50 box.
        Jogo.escrever(p, "config/rizomaui/abrigo.json", "{\"ativo\": true, \"pos1\": [10, 64, 10], \"pos2\": [40, 75, 40],"
                + " \"petsPos1\": [0, 60, 0], \"petsPos2\": [50, 90, 50], \"galinhas\": 3, \"pintinhos\": 2, \"abelhas\": 3,"
                + " \"aldeoes\": 8, \"golem\": true, \"pets\": [0, 3, 1, 2, 0, 3]}");
        // Unreadable JSON. The last test expects no ships to appear.
        Jogo.escrever(p, "config/rizomaui/naves.json", "{ruim"); // ilegível: naves desligadas
        // The entity file is written before the server loads the world. One chicken is tagged as
        // the shelter's and one is not.
        ListTag l = new ListTag(); // do disco: uma galinha do abrigo (não volta) e uma comum
        for (boolean doAbrigo : new boolean[]{true, false}) {
            CompoundTag t = new CompoundTag();
            t.putString("id", "minecraft:chicken");
            t.putDouble("PosX", doAbrigo ? -20 : -22); t.putDouble("PosY", 64); t.putDouble("PosZ", -20);
            if (doAbrigo) t.putString("Tags", "lanromex_abrigo");
            l.add(t);
        }
        CompoundTag raiz = new CompoundTag();
        raiz.put("Entities", l);
        java.nio.file.Files.createDirectories(p.resolve("world/entities"));
        NbtIo.writeCompressed(raiz, p.resolve("world/entities/overworld.dat"));
    });
    /**
     * The boxes end one past pos2 so the last block row counts as inside.
     */
    static final AABB AREA = new AABB(10, 64, 10, 41, 76, 41), PETS = new AABB(0, 60, 0, 51, 91, 51);

    static ServerLevel mundo() {
        return H.server.overworld();
    }

    static <T extends Entity> List<T> doAbrigo(Class<T> tipo) {
        // Inflated by 60 so animals that have wandered off are still found.
        return mundo().getEntitiesOfClass(tipo, AREA.inflate(60), e -> e.getTags().contains("lanromex_abrigo"));
    }

    static List<Chicken> galinhas(boolean pintinho) {
        return doAbrigo(Chicken.class).stream().filter(g -> g.isBaby() == pintinho).toList();
    }

    static <T extends Entity> List<T> todos(Class<T> tipo) {
        return mundo().getEntitiesOfClass(tipo, AREA.inflate(60));
    }

    static String ultima(ServerPlayer p) {
        List<String> m = H.messages(p);
        // Throws if the player has received no messages.
        return m.get(m.size() - 1);
    }

    /** Right-click through the client on the client copy of a server entity. */
    static void clicar(Entity e) {
        Minecraft mc = Minecraft.getInstance();
        // Uses the client's copy of the entity, so the click goes through the client-to-server
        // interaction path.
        mc.gameMode.interact(mc.player, mc.level.getEntity(e.getId()), InteractionHand.MAIN_HAND);
    }

    /** Walks up to the villager of the skin and gives it what is in hand. */
    static void darFlor(int skin) {
        AldeaoEntity a = aldeao(skin);
        Jogo.dev().teleportTo(mundo(), a.getX() + 1.5, a.getY(), a.getZ(), 0, 0);
        H.tick(1);
        clicar(a);
    }

    /** Steps six blocks toward the middle of the shelter and waits three seconds. */
    static void afastar(ServerPlayer p) {
        // 25 is the middle of 10..40 on x. signum picks the side the player has to step toward.
        p.teleportTo(mundo(), p.getX() + Math.signum(25 - p.getX()) * 6, p.getY(), p.getZ(), 0, 0);
        H.tick(60);
    }

    static int papoulas(ServerPlayer p) {
        int n = 0;
        for (ItemStack s : p.getInventory().items) if (s.is(Items.POPPY)) n += s.getCount();
        return n;
    }

    static AldeaoEntity aldeao(int skin) {
        return todos(AldeaoEntity.class).stream().filter(a -> a.skin() == skin).findFirst().orElseThrow();
    }

    @Test
    void abrigoMantemBichosPetsSoltosAldeoesEGolem() {
        // do disco: a galinha marcada do abrigo não volta, a comum sim
        List<Chicken> doDisco = mundo().getEntitiesOfClass(Chicken.class, new AABB(-25, 60, -25, -15, 70, -15));
        // Exactly one chicken in the box, with no tags: the tagged one did not load.
        assertEquals(List.of(Set.of()), doDisco.stream().map(Entity::getTags).toList());
        ServerPlayer dev = Jogo.dev();
        dev.teleportTo(mundo(), 25, 64, 5, 0, 0);
        H.tick(100);
        assertEquals(3, galinhas(false).size());
        assertEquals(2, galinhas(true).size());
        assertEquals(3, doAbrigo(Bee.class).size());
        for (Mob bicho : doAbrigo(Mob.class)) {
            // Every shelter mob is invulnerable, kept from despawning and inside AREA.
            assertTrue(bicho.isInvulnerable() && bicho.isPersistenceRequired());
            assertTrue(AREA.contains(bicho.position()));
        }
        // Loose pets are those with donoId −1. Config types [0,3,1,2,0,3] collapse to the set
        // {0,1,2,3}.
        assertEquals(Set.of(0, 1, 2, 3), new HashSet<>(todos(CompanheiroEntity.class).stream().filter(c -> c.donoId() == -1).map(CompanheiroEntity::tipo).toList()));
        assertEquals(1, todos(GolemTristeEntity.class).size());
        H.tick(400); // grupos de até três nascem a cada 100 ticks, um de cada skin
        assertEquals(Set.of(0, 1, 2, 3, 4, 5, 6, 7), new HashSet<>(todos(AldeaoEntity.class).stream().map(AldeaoEntity::skin).toList()));
        assertEquals(8, todos(AldeaoEntity.class).size());
        // a galinha que fugiu volta; a que sobra some; sem ninguém perto, nada é reposto
        Chicken fujona = galinhas(false).get(0);
        fujona.teleportTo(80, 64, 80);
        // An extra tagged chicken, beyond the 3 configured, that must be removed.
        Chicken sobra = EntityType.CHICKEN.create(mundo());
        sobra.moveTo(20, 64, 20);
        sobra.addTag("lanromex_abrigo");
        mundo().addFreshEntity(sobra);
        H.tick(100);
        assertTrue(AREA.contains(fujona.position()));
        assertEquals(3, galinhas(false).size());
        // With every player far away, the discarded chicken must not be replaced.
        for (ServerPlayer p : mundo().players()) p.teleportTo(mundo(), 400, 64, 400, 0, 0);
        galinhas(false).get(0).discard();
        H.tick(200);
        assertEquals(2, galinhas(false).size());
        dev.teleportTo(mundo(), 25, 64, 5, 0, 0);
        // pets soltos vivem seus modos na área; aldeões andam e conversam
        List<Entity> vivos = List.copyOf(mundo().getEntities((Entity) null, AREA.inflate(60),
                e -> e instanceof AldeaoEntity || e instanceof CompanheiroEntity c && c.donoId() == -1));
        List<Vec3> antes = vivos.stream().map(Entity::position).toList();
        Set<Class<?>> andaram = new HashSet<>();
        int sons = 0;
        for (int t = 0; t < 600; t++) {
            H.tick(1);
            for (int i = 0; i < vivos.size(); i++) {
                Entity e = vivos.get(i);
                if (e.position().distanceTo(antes.get(i)) > 1.5) andaram.add(e.getClass());
                // Removed entities are skipped. Live ones may step up to 6 blocks past the pet
                // box.
                if (!e.isRemoved()) assertTrue(PETS.inflate(6).contains(e.position()), e + " saiu da área");
            }
            sons += mundo().events.stream().filter(ev -> ev.matches("sound minecraft:entity\\.(villager|pillager|evoker|vindicator)\\.ambient.*")).count();
            // Events are cleared every tick so each sound is counted only once.
            mundo().events.clear();
        }
        assertEquals(Set.of(AldeaoEntity.class, CompanheiroEntity.class), andaram);
        assertTrue(sons > 0); // conversam
        // With dev back nearby, the missing chicken has been replaced and the count is 3 again.
        assertEquals(3, galinhas(false).size());
    }

    @Test
    void golemDaFlorEFicaFelizComUma() {
        ServerPlayer dev = Jogo.dev(), nia = H.login("Nia");
        dev.teleportTo(mundo(), 25, 64, 5, 0, 0);
        H.tick(120);
        // Dev leaves so Nia is the only player near the golem.
        dev.teleportTo(mundo(), 300, 64, 300, 0, 0);
        GolemTristeEntity golem = todos(GolemTristeEntity.class).get(0);
        // 560 ticks is 28 s: long enough for the first flower, too short for a second one.
        for (int i = 0; i < 560; i++) { // perto dele por dez segundos: uma flor; e mais nenhuma por 5 minutos
            // She is moved every tick to stay 2 blocks from the golem while it walks.
            nia.teleportTo(mundo(), golem.getX() + 2, golem.getY(), golem.getZ(), 0, 0);
            H.tick(1);
        }
        assertEquals(1, papoulas(nia));
        assertEquals(List.of("system: ✦ O golem te deu uma flor. Entregue a alguém do abrigo."),
                H.messages(nia).stream().filter(m -> m.contains("golem")).toList());
        ItemStack flor = nia.getInventory().items.stream().filter(s -> s.is(Items.POPPY)).findFirst().orElseThrow();
        assertEquals("§cFlor do Golem", flor.get(DataComponents.CUSTOM_NAME).getString());
        dev.teleportTo(mundo(), golem.getX() + 2, golem.getY(), golem.getZ(), 0, 0);
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POPPY, 3));
        H.tick(1);
        clicar(golem);
        assertEquals("system: §d✦ §fO golem ficou feliz de novo.", ultima(dev));
        // One of the 3 poppies is taken. A plain poppy works too, not just the named Flor do
        // Golem.
        assertEquals(2, dev.getMainHandItem().getCount());
    }

    @Test
    void florNoAldeaoDaOEfeitoDaSkinEAcabaNaHora() {
        ServerPlayer dev = Jogo.dev(), lia = H.login("Lia");
        dev.teleportTo(mundo(), 25, 64, 25, 0, 0);
        lia.teleportTo(mundo(), 300, 64, 300, 0, 0);
        // 500 ticks lets all eight villagers spawn in groups every 100 ticks. Lia is kept far
        // away.
        H.tick(500);
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POPPY, 16));
        H.tick(1);
        darFlor(1);
        assertEquals("system: §e✦ §fO Invocador do Deserto encolheu você por 3 minutos.", ultima(dev));
        assertEquals(0.5, dev.getAttributeValue(Attributes.SCALE), 1e-9);
        darFlor(3);
        assertEquals(1.5, dev.getAttributeValue(Attributes.SCALE), 1e-9);
        darFlor(6);
        assertEquals(2, dev.getInventory().items.stream().filter(s -> s.is(Items.COOKIE)).mapToInt(ItemStack::getCount).sum());
        darFlor(7);
        assertEquals("system: §d✦ §fO Aldeão adorou a flor e vai te acompanhar por um tempo.", ultima(dev));
        afastar(dev);
        assertTrue(aldeao(7).distanceTo(dev) < 5); // vem junto
        darFlor(0);
        assertEquals("system: §c⚠ O Saqueador pisou na sua flor. Corra!", ultima(dev));
        afastar(dev);
        assertTrue(aldeao(0).isAggressive() && aldeao(0).distanceTo(dev) < 5); // vem atrás
        // Five flowers given, to skins 1, 3, 6, 7 and 0: 16 − 5 = 11.
        assertEquals(11, dev.getMainHandItem().getCount());
        // o Invocador do Pântano faz flutuar, e a queda não machuca
        darFlor(4);
        MobEffectInstance lev = dev.getEffect(MobEffects.LEVITATION);
        assertEquals(1, lev.getAmplifier());
        float vida = dev.getHealth();
        // 141 ticks of levitation lift the player above y 70. The next 100 ticks are for landing.
        H.tick(141);
        assertTrue(dev.getY() > 70);
        H.tick(100);
        assertTrue(dev.onGround());
        assertEquals(vida, dev.getHealth());
        // o Açougueiro lança o jogador para o alto, sem dano na volta
        darFlor(5);
        // The launch is applied as an upward velocity of exactly 2.6.
        assertEquals(2.6, dev.getDeltaMovement().y, 1e-9);
        H.tick(200);
        assertTrue(dev.onGround());
        assertEquals(vida, dev.getHealth());
        // mudar de dimensão acaba com pulo, tamanho e proteção: a mesma queda machuca
        darFlor(2);
        assertEquals(2, dev.getEffect(MobEffects.JUMP).getAmplifier());
        dev.teleportTo(H.server.getLevel(Level.NETHER), 25, 64, 5, 0, 0);
        assertFalse(dev.hasEffect(MobEffects.JUMP));
        assertEquals(1.0, dev.getAttributeValue(Attributes.SCALE), 1e-9);
        // A 12-block drop with fall protection gone must cost health.
        dev.teleportTo(mundo(), 25, 76, 5, 0, 0);
        dev.setDeltaMovement(Vec3.ZERO);
        H.tick(60);
        assertTrue(dev.onGround());
        assertTrue(dev.getHealth() < vida);
        // sair do jogo e renascer também acabam com o efeito; o tamanho volta sozinho em 3 minutos
        lia.teleportTo(mundo(), 25, 64, 8, 0, 0);
        lia.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POPPY, 4));
        // Lia interacts from the server side directly, with no client click.
        lia.interactOn(aldeao(2), InteractionHand.MAIN_HAND);
        assertTrue(lia.hasEffect(MobEffects.JUMP));
        H.server.getPlayerList().remove(lia);
        lia = H.login("Lia");
        assertFalse(lia.hasEffect(MobEffects.JUMP));
        lia.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POPPY, 4));
        lia.interactOn(aldeao(1), InteractionHand.MAIN_HAND);
        lia.kill();
        lia = H.server.getPlayerList().respawn(lia, false);
        assertEquals(1.0, lia.getAttributeValue(Attributes.SCALE), 1e-9);
        darFlor(1);
        // 3600 ticks is 3 minutes, plus 20 ticks of margin.
        H.tick(3600 + 20);
        assertEquals(1.0, dev.getAttributeValue(Attributes.SCALE), 1e-9);
        assertTrue(H.messages(dev).contains("system: §7✦ Você voltou ao tamanho normal."));
    }

    @Test
    void galinhaDoAbrigoComeAFlorEBotaUmOvo() {
        ServerPlayer dev = Jogo.dev();
        dev.teleportTo(mundo(), 25, 64, 5, 0, 0);
        H.tick(120);
        dev.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.POPPY, 2));
        Chicken comum = EntityType.CHICKEN.create(mundo());
        comum.moveTo(26, 64, 6);
        mundo().addFreshEntity(comum);
        H.tick(2);
        clicar(comum);
        // An untagged chicken leaves both poppies in hand.
        assertEquals(2, dev.getMainHandItem().getCount()); // galinha de fora não come
        Chicken galinha = galinhas(false).get(0);
        clicar(galinha);
        assertEquals("system: §e✦ §fA galinha comeu a flor e botou um ovo.", ultima(dev));
        assertEquals(1, dev.getMainHandItem().getCount());
        List<ItemEntity> ovos = mundo().getEntitiesOfClass(ItemEntity.class, galinha.getBoundingBox().inflate(2), i -> i.getItem().is(Items.EGG));
        assertEquals(1, ovos.size());
        assertTrue(ovos.get(0).hasPickUpDelay());
        H.tick(201);
        // 201 ticks is just past 10 s.
        assertTrue(ovos.get(0).isRemoved()); // dura 10 s
    }

    @Test
    void navesJsonIlegivelDesligaAsNaves() {
        ServerPlayer mia = H.login("Mia");
        mia.teleportTo(H.server.getLevel(Level.NETHER), 300, 64, 300, 0, 0);
        // A strong levitation in the Nether. With ships off, nothing may spawn within 100 blocks.
        mia.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 100, 4));
        H.tick(2);
        assertEquals(List.of(), mia.serverLevel().getEntitiesOfClass(NaveEntity.class, mia.getBoundingBox().inflate(100)));
    }
}
