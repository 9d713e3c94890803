/*
 * Keeps a shelter area in the overworld stocked with tagged chickens, chicks and bees, decorative
 * villagers and flying companions, driven by server events. On server start it reads or creates a
 * JSON config in the config directory, which sets the two boxes and the counts. Every 100 ticks it
 * works only if the shelter centre's chunk is loaded and a player is near. Then it trims surplus
 * mobs, brings stray ones back, and spawns any that are missing. Tagged mobs loaded from disk are
 * cancelled, so the population is rebuilt each session. ponto and destino pick random standable
 * spots inside the boxes.
 */
package br.com.lanromex.ui.companheiro;

import br.com.lanromex.ui.inv.InvServer;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

public final class AbrigoServer {
    private static final Logger LOG = LogUtils.getLogger();
    private static final String TAG = "lanromex_abrigo";

    /**
     * Replaced from the config on server start; while false, onTick does nothing and both area
     * accessors return null.
     */
    private static boolean ativo = true;
    private static AABB area = new AABB(13, 65, 169, 54, 82, 219);
    private static AABB areaPets = new AABB(-20, 60, 110, 106, 111, 301);
    private static int galinhas = 3;
    private static int pintinhos = 2;
    private static int abelhas = 3;
    /**
     * Each entry is a companion type index; the array length is how many companions are kept
     * alive. Entries are clamped into the TIPOS range only at spawn.
     */
    private static int[] pets = {0, 1, 2, 3, 0, 1, 2, 3, 2, 3};

    private static int aldeoes = 8;
    private static boolean golem = true;

    /**
     * Companions spawned by this class, held by reference; they carry no TAG, so this list is how
     * they are counted and trimmed.
     */
    private static final List<CompanheiroEntity> SOLTOS = new ArrayList<>();

    private AbrigoServer() {}

    public static void register(IEventBus bus) {
        bus.addListener(AbrigoServer::onStarted);
        bus.addListener(AbrigoServer::onTick);
        bus.addListener(AbrigoServer::onEntrar);
        bus.addListener(AldeoesServer::onTick);
    }

    /**
     * Returns null while the shelter is off, so callers must handle a missing area.
     */
    public static AABB area() {
        return ativo ? area : null;
    }

    public static AABB areaPets() {
        return ativo ? areaPets : null;
    }

    /**
     * Turns two corner blocks, given in any order, into a box; the +1 on the max side makes the
     * far block inclusive. Example: [-7,65,149] and [73,101,238] give (-7,65,149) to (74,102,239).
     */
    private static AABB caixa(JsonArray a, JsonArray b) {
        return new AABB(Math.min(a.get(0).getAsInt(), b.get(0).getAsInt()),
                Math.min(a.get(1).getAsInt(), b.get(1).getAsInt()),
                Math.min(a.get(2).getAsInt(), b.get(2).getAsInt()),
                Math.max(a.get(0).getAsInt(), b.get(0).getAsInt()) + 1,
                Math.max(a.get(1).getAsInt(), b.get(1).getAsInt()) + 1,
                Math.max(a.get(2).getAsInt(), b.get(2).getAsInt()) + 1);
    }

    private static void onStarted(ServerStartedEvent evento) {
        Path cfg = FMLPaths.CONFIGDIR.get().resolve("rizomaui/abrigo.json");
        try {
            JsonObject json = Files.exists(cfg)
                    ? JsonParser.parseString(Files.readString(cfg, StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject();
            // Without pos1, the whole file is overwritten with defaults whose ativo comes from
            // InvServer.ativo, then re-read so the code below parses what was written.
            if (!json.has("pos1")) {
                Files.createDirectories(cfg.getParent());
                Files.writeString(cfg, """
                        {
                          "_comentario": "Vida no abrigo (overworld). pos1/pos2: cantos da área do spawn (área quente: bichos ficam nela e os pets preferem ela). petsPos1/petsPos2: até onde os pets podem ir (área fria). pets: companheiros soltos voando (0 lanterna, 1 corvo, 2 cubo, 3 fantasma). aldeoes: aldeões decorativos (0 a 8, um de cada skin). golem: golem de plantas que dá flor.",
                          "ativo": %s,
                          "pos1": [-7, 65, 149],
                          "pos2": [73, 101, 238],
                          "petsPos1": [105, 110, 110],
                          "petsPos2": [-20, 60, 300],
                          "galinhas": 3,
                          "pintinhos": 2,
                          "abelhas": 3,
                          "aldeoes": 8,
                          "golem": true,
                          "pets": [0, 1, 2, 3, 0, 1, 2, 3, 2, 3]
                        }
                        """.formatted(InvServer.ativo), StandardCharsets.UTF_8);
                json = JsonParser.parseString(Files.readString(cfg, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            ativo = json.has("ativo") ? json.get("ativo").getAsBoolean() : InvServer.ativo;
            // pos1 and pos2 are required; a missing one makes caixa fail, and the catch then
            // switches the shelter off.
            area = caixa(json.getAsJsonArray("pos1"), json.getAsJsonArray("pos2"));
            if (json.has("petsPos1") && json.has("petsPos2")) {
                areaPets = caixa(json.getAsJsonArray("petsPos1"), json.getAsJsonArray("petsPos2"));
            }
            // minmax grows the pet box to cover the spawn box, so anything inside area is also
            // inside areaPets.
            areaPets = areaPets.minmax(area);
            if (json.has("galinhas")) {
                // Animal counts are clamped to 0..20; absent keys keep their current value.
                galinhas = Math.max(0, Math.min(20, json.get("galinhas").getAsInt()));
            }
            if (json.has("pintinhos")) {
                pintinhos = Math.max(0, Math.min(20, json.get("pintinhos").getAsInt()));
            }
            if (json.has("abelhas")) {
                abelhas = Math.max(0, Math.min(20, json.get("abelhas").getAsInt()));
            }
            if (json.has("aldeoes")) {
                // Capped at the number of skins, currently 8.
                aldeoes = Math.max(0, Math.min(AldeaoEntity.SKINS.length, json.get("aldeoes").getAsInt()));
            }
            if (json.has("golem")) {
                golem = json.get("golem").getAsBoolean();
            }
            if (json.has("pets")) {
                JsonArray array = json.getAsJsonArray("pets");
                // Reads at most 12 entries, and any extra entries are ignored.
                pets = new int[Math.min(12, array.size())];
                for (int i = 0; i < pets.length; i++) {
                    pets[i] = array.get(i).getAsInt();
                }
            }
        } catch (Exception e) {
            // Fields already assigned before the failure keep their new values; only ativo is
            // forced off.
            LOG.warn("LanromexUI: não foi possível ler {}; vida no abrigo desligada", cfg, e);
            ativo = false;
        }
        LOG.info("LanromexUI: vida no abrigo {} ({} galinhas, {} pintinhos, {} abelhas, {} pets na área {})",
                ativo ? "LIGADA" : "desligada", galinhas, pintinhos, abelhas, pets.length, area);
        LOG.info("LanromexUI: pets do abrigo podem ir até {}", areaPets);
    }

    private static void onEntrar(EntityJoinLevelEvent evento) {
        // Tagged mobs reloaded from saved chunks are dropped, so only fresh spawns from this class
        // are counted.
        if (evento.loadedFromDisk() && evento.getEntity().getTags().contains(TAG)) {
            evento.setCanceled(true);
        }
    }

    private static void onTick(ServerTickEvent.Post evento) {
        // Runs once per 100 ticks, on counts where tick % 100 == 17 (117, 217, ...).
        if (!ativo || evento.getServer().getTickCount() % 100 != 17) {
            return;
        }
        ServerLevel level = evento.getServer().getLevel(Level.OVERWORLD);
        Vec3 centro = area.getCenter();
        if (level == null || !level.hasChunkAt(BlockPos.containing(centro))) {
            return;
        }
        // Requires a player within 120 blocks of the centre; the squared compare is against 14400.
        boolean jogador = level.players().stream()
                .anyMatch(p -> p.position().distanceToSqr(centro) < 120 * 120);
        if (!jogador) {
            return;
        }

        // The search box extends 48 blocks sideways and 24 up and down beyond area, so strays that
        // walked out are still counted and not respawned twice.
        AABB cerca = area.inflate(48, 24, 48);
        List<Chicken> galinhasNoMundo = level.getEntitiesOfClass(Chicken.class, cerca,
                g -> g.getTags().contains(TAG));
        // Adults and chicks share one entity type, so they are split by isBaby and kept to
        // separate counts.
        manter(level, galinhasNoMundo.stream().filter(g -> !g.isBaby()).toList(),
                EntityType.CHICKEN, galinhas, false, false);
        manter(level, galinhasNoMundo.stream().filter(AgeableMob::isBaby).toList(),
                EntityType.CHICKEN, pintinhos, false, true);
        manter(level, level.getEntitiesOfClass(Bee.class, cerca, b -> b.getTags().contains(TAG)),
                EntityType.BEE, abelhas, true, false);

        AldeoesServer.manter(level, areaPets, aldeoes, golem);

        // Forgets removed companions, then discards extras from the end if the config shrank. A
        // slot whose spawn point fails stays empty until the next cycle.
        SOLTOS.removeIf(Entity::isRemoved);
        while (SOLTOS.size() > pets.length) {
            SOLTOS.remove(SOLTOS.size() - 1).discard();
        }
        for (int i = SOLTOS.size(); i < pets.length; i++) {
            Vec3 ponto = ponto(level, 2.5);
            if (ponto != null) {
                CompanheiroEntity pet = new CompanheiroEntity(Registro.COMPANHEIRO.get(), level);
                // The type is clamped into TIPOS, so an out-of-range config value such as 9
                // becomes the last type.
                pet.soltar(Math.max(0, Math.min(CompanheiroEntity.TIPOS.length - 1, pets[i])), areaPets, area);
                pet.setPos(ponto.x, ponto.y, ponto.z);
                level.addFreshEntity(pet);
                SOLTOS.add(pet);
            }
        }
    }

    /**
     * Reconciles existing mobs to quantos. Surplus mobs past index quantos are discarded, and kept
     * mobs are re-tweaked and teleported back if outside areaPets grown by 3. Missing mobs are
     * then spawned. Example: quantos 3 with 5 found discards indices 3 and 4.
     */
    private static <T extends Mob> void manter(ServerLevel level, List<T> existentes, EntityType<T> tipo,
                                               int quantos, boolean voa, boolean bebe) {
        for (int i = quantos; i < existentes.size(); i++) {
            existentes.get(i).discard();
        }
        for (int i = 0; i < Math.min(quantos, existentes.size()); i++) {
            T bicho = existentes.get(i);
            ajustar(bicho, bebe);
            if (!areaPets.inflate(3).contains(bicho.position())) {
                // Flying mobs are placed 2.5 above the surface and walking mobs 0.1 above.
                Vec3 ponto = ponto(level, voa ? 2.5 : 0.1);
                if (ponto != null) {
                    bicho.teleportTo(ponto.x, ponto.y, ponto.z);
                }
            }
        }
        for (int i = existentes.size(); i < quantos; i++) {
            Vec3 ponto = ponto(level, voa ? 2.5 : 0.1);
            T bicho = tipo.create(level);
            if (ponto == null || bicho == null) {
                // Stops at the first failed spot or creation; remaining mobs are retried next
                // cycle.
                return;
            }
            bicho.moveTo(ponto.x, ponto.y, ponto.z, level.random.nextFloat() * 360, 0);
            // The tag is how later cycles and onEntrar recognise these mobs; invulnerable and
            // persistent keep them from dying or despawning between cycles.
            bicho.addTag(TAG);
            bicho.setInvulnerable(true);
            bicho.setPersistenceRequired();
            ajustar(bicho, bebe);
            level.addFreshEntity(bicho);
        }
    }

    /**
     * Re-applied every cycle, so eggTime never counts down to laying. A chick's age is reset to
     * -24000 each time, which keeps it from ever growing up.
     */
    private static void ajustar(Mob bicho, boolean bebe) {
        if (bicho instanceof Chicken galinha) {
            galinha.eggTime = 1_000_000;
            if (bebe) {
                galinha.setAge(-24000);
            }
        }
    }

    /**
     * Picks a wander target within raio of perto. About 40% of calls are warm and aim inside area.
     * A warm call made from outside area searches areaPets and keeps the valid candidate nearest
     * area's centre. Otherwise the first valid candidate is returned. Null means 12 tries found
     * nothing.
     */
    static Vec3 destino(ServerLevel level, Vec3 perto, double raio) {
        boolean quente = level.random.nextFloat() < 0.4F;
        boolean precisaVoltar = quente && !area.contains(perto);
        Vec3 alvoSaida = area.getCenter();
        Vec3 melhor = null;
        double melhorDist = Double.MAX_VALUE;
        for (int i = 0; i < 12; i++) {
            int x = (int) Math.floor(perto.x + (level.random.nextDouble() * 2 - 1) * raio);
            int z = (int) Math.floor(perto.z + (level.random.nextDouble() * 2 - 1) * raio);
            AABB alvo = quente && !precisaVoltar ? area : areaPets;
            if (x < alvo.minX || x >= alvo.maxX || z < alvo.minZ || z >= alvo.maxZ
                    || !level.hasChunkAt(new BlockPos(x, (int) perto.y, z))) {
                continue;
            }
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            // The surface must lie inside the pet box's height range and within 6 blocks of the
            // current height, so targets stay reachable.
            if (y < areaPets.minY || y > areaPets.maxY || Math.abs(y - perto.y) > 6) {
                continue;
            }
            BlockPos pos = new BlockPos(x, y, z);
            // Needs free space at the feet and head, and no fluid directly below.
            if (level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                    && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()
                    && level.getFluidState(pos.below()).isEmpty()) {
                Vec3 cand = new Vec3(x + 0.5, y, z + 0.5);
                if (!precisaVoltar) {
                    return cand;
                }
                double d = cand.distanceToSqr(alvoSaida);
                if (d < melhorDist) {
                    melhorDist = d;
                    melhor = cand;
                }
            }
        }
        return precisaVoltar ? melhor : null;
    }

    /**
     * Tries up to 8 random columns in area. The surface plus altura must stay above area.minY and
     * no higher than min(maxY, minY + 17). Example: minY 65 and maxY 102 cap it at 82. Null means
     * every try failed.
     */
    static Vec3 ponto(ServerLevel level, double altura) {
        for (int i = 0; i < 8; i++) {
            int x = (int) Math.floor(area.minX + level.random.nextDouble() * (area.maxX - area.minX));
            int z = (int) Math.floor(area.minZ + level.random.nextDouble() * (area.maxZ - area.minZ));
            if (!level.hasChunkAt(new BlockPos(x, (int) area.minY, z))) {
                continue;
            }
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            if (y < area.minY || y + altura > Math.min(area.maxY, area.minY + 17)) {
                continue;
            }
            BlockPos pos = BlockPos.containing(x + 0.5, y + altura, z + 0.5);
            if (level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                    && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) {
                return new Vec3(x + 0.5, y + altura, z + 0.5);
            }
        }
        return null;
    }
}
