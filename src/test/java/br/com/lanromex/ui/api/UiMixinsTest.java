package br.com.lanromex.ui.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.lanromex.ui.AmmoRank;
import br.com.lanromex.ui.ChatEscopo;
import br.com.lanromex.ui.RanksServer;
import br.com.lanromex.ui.UiNetwork;
import br.com.lanromex.ui.client.DeathOverlay;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import host.Host;
import host.Jogo;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/** rizomaui's mixins, read from the class files (the stand-in does not apply mixins), and the answers of what they call. */
class UiMixinsTest {
    /**
     * Shares the running host with the other test classes.
     */
    static final Host host = Jogo.host();

    static ClassNode ler(String nome) throws Exception {
        // Reads the class bytes as a resource, exactly as packaged. Returns null when the class is
        // absent, so a missing target can be told apart.
        try (InputStream in = UiMixinsTest.class.getResourceAsStream("/" + nome.replace('.', '/') + ".class")) {
            if (in == null) return null;
            ClassNode n = new ClassNode();
            new ClassReader(in).accept(n, 0);
            return n;
        }
    }

    static Map<String, Object> valores(List<AnnotationNode> l, String tipo) {
        return valores(l, null, tipo);
    }

    /** The values of the mixin annotation of that type among the two lists (visible and invisible), or null. */
    static Map<String, Object> valores(List<AnnotationNode> l, List<AnnotationNode> l2, String tipo) {
        List<AnnotationNode> todas = new java.util.ArrayList<>();
        if (l != null) todas.addAll(l);
        if (l2 != null) todas.addAll(l2);
        for (AnnotationNode a : todas)
            if (a.desc.equals("Lorg/spongepowered/asm/mixin/" + tipo + ";")) {
                Map<String, Object> m = new TreeMap<>();
                // ASM stores annotation values as one flat list of name, value, name, value, so
                // [method, m, at, a] gives {at=a, method=m}.
                for (int i = 0; a.values != null && i < a.values.size(); i += 2) m.put((String) a.values.get(i), a.values.get(i + 1));
                return m;
            }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    void theMixinsAreDeclaredAndFitTheirTargets() throws Exception {
        List<String> configs;
        try (var toml = new InputStreamReader(UiMixinsTest.class.getResourceAsStream("/META-INF/neoforge.mods.toml"), StandardCharsets.UTF_8)) {
            // Mixin configs are the "config" entries of the [[mixins]] tables in
            // neoforge.mods.toml.
            configs = new TomlParser().parse(toml).<List<Config>>get("mixins").stream().map(c -> c.<String>get("config")).toList();
        }
        assertTrue(configs.contains("rizomaui.mixins.json"));
        JsonObject cfg = JsonParser.parseReader(new InputStreamReader(UiMixinsTest.class.getResourceAsStream("/rizomaui.mixins.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // Exact lists in exact order, so adding or renaming a mixin means updating these strings.
        assertEquals("[\"AmmoLimitesMixin\",\"DarkChatDestinoMixin\",\"FilaPrioridadeMixin\"]", cfg.get("mixins").toString());
        assertEquals("[\"MorteCorMixin\",\"MorteGlowMixin\"]", cfg.get("client").toString());
        int conferidos = 0;
        for (String lado : List.of("mixins", "client")) for (var e : cfg.getAsJsonArray(lado)) {
            ClassNode mixin = ler(cfg.get("package").getAsString() + "." + e.getAsString());
            Map<String, Object> m = valores(mixin.visibleAnnotations, mixin.invisibleAnnotations, "Mixin");
            boolean pseudo = valores(mixin.visibleAnnotations, mixin.invisibleAnnotations, "Pseudo") != null;
            // The target comes from value (a class literal) or targets (a name string). Only the
            // first one is checked.
            String alvo = m.containsKey("value") ? ((List<Type>) m.get("value")).get(0).getClassName() : ((List<String>) m.get("targets")).get(0);
            ClassNode target = ler(alvo);
            // Only an @Pseudo mixin may name a class that is not on the classpath.
            assertTrue(target != null || pseudo, e + ": " + alvo + " is missing and the mixin is not @Pseudo");
            for (MethodNode h : mixin.methods) {
                Map<String, Object> inj = valores(h.visibleAnnotations, h.invisibleAnnotations, "injection/Inject");
                if (inj == null) continue;
                // Only HEAD and RETURN injection points are accepted.
                String ponto = (String) valores(((List<AnnotationNode>) inj.get("at")), "injection/At").get("value");
                assertTrue(List.of("HEAD", "RETURN").contains(ponto), e + " " + ponto);
                // An absent @Pseudo target leaves nothing to match the handler against.
                if (target == null) continue;
                // the target method: same name and arguments (an @Coerce one takes any object), same static-ness,
                // and a return type that fits the CallbackInfoReturnable's type argument
                Type[] args = Type.getArgumentTypes(h.desc);
                // Takes CallbackInfoReturnable's type argument from the handler's generic
                // signature. For example,
                // "(LFoo;Lorg/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable<Ljava/lang/Boolean;>;)V"
                // gives "Ljava/lang/Boolean;".
                String cir = h.signature.replaceAll(".*CallbackInfoReturnable<(.*)>;\\)V", "$1");
                MethodNode alvoM = target.methods.stream().filter(t -> t.name.equals(((List<String>) inj.get("method")).get(0))).filter(t -> {
                    Type[] ta = Type.getArgumentTypes(t.desc);
                    // The handler takes exactly one argument more than the target: the trailing
                    // callback.
                    if (ta.length != args.length - 1 || ((t.access & Opcodes.ACC_STATIC) != 0) != ((h.access & Opcodes.ACC_STATIC) != 0)) return false;
                    for (int i = 0; i < ta.length; i++)
                        if (!ta[i].equals(args[i]) && !(args[i].getClassName().equals("java.lang.Object") && ta[i].getSort() == Type.OBJECT)) return false;
                    Type r = Type.getReturnType(t.desc);
                    // Primitive returns are boxed for comparison: int becomes Integer and boolean
                    // becomes Boolean. Other primitives keep their own descriptor and fit only an
                    // Object argument.
                    String caixa = switch (r.getSort()) { case Type.INT -> "Ljava/lang/Integer;"; case Type.BOOLEAN -> "Ljava/lang/Boolean;"; default -> r.getDescriptor(); };
                    // A generic argument also fits its raw return type, so "Ljava/util/List<...>"
                    // matches "Ljava/util/List;".
                    return cir.equals(caixa) || cir.equals("Ljava/lang/Object;") || cir.startsWith(caixa.replace(";", "<"));
                }).findFirst().orElse(null);
                assertNotNull(alvoM, e + ": no " + inj.get("method") + " in " + alvo + " fits " + h.desc + " " + h.signature);
                conferidos++;
            }
        }
        // At least four handlers must be matched, so the test cannot pass by skipping them all.
        assertTrue(conferidos >= 4, "checked " + conferidos);
    }

    @Test
    void whatTheMixinsCallAnswersAsTheyExpect() {
        ServerPlayer dev = Jogo.dev(), ana = host.login("Ana");
        // queue priority: only a rank with priority (or staff) lets a full server admit the player
        assertFalse(RanksServer.temPrioridade(dev.getUUID()));
        host.command(dev, "lp creategroup admin");
        // A temporary admin parent, lasting 1 day, is enough to grant priority.
        host.command(dev, "lp user Dev parent addtemp admin 1d");
        assertTrue(RanksServer.temPrioridade(dev.getUUID()));
        // ammo limits: a rank without bonus keeps the original method, "rank|bonus%" scales its limits
        assertNull(AmmoRank.limites("recruta"));
        // "rank|50" applies a 50% bonus, giving these limits.
        assertEquals("Limits[light=450, heavy=225, special=45]", String.valueOf(AmmoRank.limites("recruta|50")));
        // chat scope: without the minigames' match chat the original recipients stay
        assertNull(ChatEscopo.filtrar(dev, null, List.of(dev, ana)));
        // death glow: the killer shown in the death overlay, during a match, is marked
        assertFalse(DeathOverlay.marcado(ana));
        // The match state is sent before the death payload. One tick delivers both.
        PacketDistributor.sendToPlayer(dev, new UiNetwork.MatchState(true));
        PacketDistributor.sendToPlayer(dev, new UiNetwork.MatchDeath("{\"ativo\":true,\"assassino\":\"Ana\",\"voce\":0,\"ele\":1,\"arma\":\"AK-47\",\"distancia\":12,\"vida\":40}"));
        host.tick(1);
        assertTrue(DeathOverlay.marcado(ana));
        assertFalse(DeathOverlay.marcado(dev));
    }
}
